package com.ixterix.read.event;

import com.ixterix.read.model.bean.CollBookBean;

/**
 * Posted when a shelf book is deleted.
 */
public class DeleteTaskEvent {
    public CollBookBean collBook;

    public DeleteTaskEvent(CollBookBean collBook) {
        this.collBook = collBook;
    }
}

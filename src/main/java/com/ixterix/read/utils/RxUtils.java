/*
 * Combines three asynchronous loads into one CommentDetail value: a post's detail, its best
 * comments and its comment list.
 */
package com.ixterix.read.utils;

import java.util.List;

import io.reactivex.Single;

public class RxUtils {

    /**
     * 合并帖子详情、精彩评论和评论列表
     */
    public static <T, C> Single<CommentDetail<T, C>> toCommentDetail(Single<T> detail,
            Single<List<C>> bestComments, Single<List<C>> comments) {
        // zip waits until all three Singles succeed, then passes their values to the CommentDetail
        // constructor in argument order. If any of them fails, the combined Single fails with that
        // error.
        return Single.zip(detail, bestComments, comments, CommentDetail::new);
    }

    /**
     * Holds the three zipped results, read back through getters only.
     */
    public static class CommentDetail<T, C> {
        private T detail;
        private List<C> bestComments;
        private List<C> comments;

        public CommentDetail(T detail, List<C> bestComments, List<C> comments) {
            this.detail = detail;
            this.bestComments = bestComments;
            this.comments = comments;
        }

        public T getDetail() {
            return detail;
        }

        public List<C> getBestComments() {
            return bestComments;
        }

        public List<C> getComments() {
            return comments;
        }
    }
}

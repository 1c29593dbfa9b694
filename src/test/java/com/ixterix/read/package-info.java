/** The backend stand-in serves https inside the test JVM with the JDK's TLS, which Conscrypt first in line breaks. */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.ixterix.read;

import org.robolectric.annotation.ConscryptMode;

/*
 * An IOException for failed authentication, carrying no message or cause.
 */
package se.drarezo.flexudp

import java.io.IOException

class AuthenticationFailedException : IOException() {

    companion object {
        private const val serialVersionUID = 1L
    }
}

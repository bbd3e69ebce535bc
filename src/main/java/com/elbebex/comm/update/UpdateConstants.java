/*
 * Declares no members and so holds no constants.
 */
package com.elbebex.comm.update;

public final class UpdateConstants {
}

/*
 * Declares an empty singleton that holds no state or behavior.
 */
package brimevio.android.chainresetma

object DataJSON

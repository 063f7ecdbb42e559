/*
 * Package-private enum naming two kinds of data, ARCHIVE and CONFIG.
 */
package drarania.util;

enum DataKind {
    ARCHIVE, CONFIG
}

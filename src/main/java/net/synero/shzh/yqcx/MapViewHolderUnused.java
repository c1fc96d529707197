package net.synero.shzh.yqcx;

/**
 * Named by an unused field of YQCXActivity; nothing reads it.
 */
final class MapViewHolderUnused {
}

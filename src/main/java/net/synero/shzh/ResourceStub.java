/*
 * Declares an empty final class with no fields or methods.
 */
package net.synero.shzh;

public final class ResourceStub {}

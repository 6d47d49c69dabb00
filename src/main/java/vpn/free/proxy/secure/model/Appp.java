/*
 * Holds a name and a package name in package-private fields, with no accessors.
 */
package vpn.free.proxy.secure.model;

public class Appp {

    String name;
    String packageName;
}

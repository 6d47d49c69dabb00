/*
 * Request body that pairs a messaging token with a package name, both set only in the constructor.
 */
package vpn.free.proxy.secure.model;

public class FCMRequestBody {
    String token;
    String package_name;


    public FCMRequestBody(String token, String package_name){
        this.token = token;
        this.package_name = package_name;
    }
}

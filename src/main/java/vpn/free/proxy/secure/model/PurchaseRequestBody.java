/*
 * Request body with a purchase's product id and token; the purchase repository sends it to both of
 * its endpoints.
 */
package vpn.free.proxy.secure.model;

public class PurchaseRequestBody {

    String product_id;

    String purchase_token;


    public PurchaseRequestBody(String product_id, String purchase_token) {
        this.product_id = product_id;
        this.purchase_token = purchase_token;
    }
}

/*
 * Read-only FAQ entry holding an id, a title and a body, exposed only through getters.
 */
package vpn.free.proxy.secure.model;

public class Faq {


    int faq_id;

    String title;

    String body;

    public int getFaq_id() {
        return faq_id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}

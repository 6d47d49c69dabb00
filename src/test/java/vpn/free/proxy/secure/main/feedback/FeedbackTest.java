/*
 * Fills the feedback form opened from the menu, then checks the request BackendServer received,
 * the toast, and the return to the start screen, for a sent message, an empty problem and a
 * stopped backend.
 */
package vpn.free.proxy.secure.main.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import vpn.free.proxy.secure.Host;
import vpn.free.proxy.secure.HostTest;
import vpn.free.proxy.secure.R;

/** The feedback form. */
public class FeedbackTest extends HostTest {

    private void openAndFill(String problem) throws Exception {
        click(R.id.ll_questions);
        Host.runUntil(() -> Host.shownScreen() instanceof FragmentView);
        ((EditText) view(R.id.editTextTextPersonName)).setText("Ann");
        ((EditText) view(R.id.editTextTextPersonName1)).setText("ann@mail.example");
        ((EditText) view(R.id.editTextTextPersonName3)).setText(problem);
        click(R.id.button);
    }

    private static boolean toasted(String text) {
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messageIsSentThenScreenCloses() throws Exception {
        launch();
        openAndFill("It drops");
        Host.runUntil(() -> toasted("Thank you, the message was sent")
                && Host.shownScreen() instanceof vpn.free.proxy.secure.main.start.FragmentView);
        // The query is URL-encoded, so it is decoded before the name, email and problem fields,
        // joined by br tags, are compared.
        String sent = URLDecoder.decode(received().get(received().size() - 1), StandardCharsets.UTF_8);
        assertTrue(sent, sent.startsWith("GET feedback.example/send.php?chat=YOUR_CHAT_ID&msg=Сообщение от: Ann<br>Email: ann@mail.example<br>Проблема: It drops<br>"));
    }

    @Test
    public void emptyProblemSendsNothing() throws Exception {
        launch();
        openAndFill("");
        // An empty form sends nothing, so there is nothing to wait for; the sleep gives any
        // background send time to happen before one more looper pass.
        Thread.sleep(500);
        Host.runUntil(() -> true);
        assertTrue(received().stream().noneMatch(r -> r.contains("feedback.example")));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transportFailureIsReported() throws Exception {
        launch();
        // With the backend stopped, the send fails in transport and the form reports it; finally
        // restarts the backend, which later tests share.
        Host.backend().stop();
        try {
            openAndFill("It drops");
            Host.runUntil(() -> toasted("The message was not sent"));
        } finally {
            Host.backend().start();
        }
    }
}

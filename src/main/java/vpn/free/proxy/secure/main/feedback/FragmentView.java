/*
 * Feedback form. On send, it joins the name, email and message fields with app and device details
 * into one string with HTML line breaks. It URL-encodes that string into a query parameter and
 * issues a GET with OkHttp. Nothing is sent when the message field is empty. The result is shown
 * as a toast on the UI thread; success also calls back(), which makes the action bar visible again
 * and pops the back stack.
 */
package vpn.free.proxy.secure.main.feedback;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.main.ActivityView;

public class FragmentView extends Fragment {
    Button btnSend;
    ConstraintLayout cl;
    EditText etName;
    EditText etEmail;
    EditText etText;
    /**
     * One client per fragment instance, reused for every send.
     */
    private final OkHttpClient client = new OkHttpClient();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_feedback, null);
        cl = v.findViewById(R.id.cl);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.lbl_feedback);
        ((ActivityView)getActivity()).llActionBar.setVisibility(View.GONE);
        etName = v.findViewById(R.id.editTextTextPersonName);
        etEmail = v.findViewById(R.id.editTextTextPersonName1);
        etText = v.findViewById(R.id.editTextTextPersonName3);
        // The keyboard is asked for a Done action, and the raw input type is set to plain text
        // without the multi-line flag.
        etText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        btnSend = v.findViewById(R.id.button);
        btnSend.setOnClickListener(btn->{
            sendMessage();
        });
        ImageView iv = v.findViewById(R.id.iv_drawer);
        iv.setOnClickListener(vv->{back();});
        return v;
    }
    void back(){
        // Posted to the UI thread because back() is also called from OkHttp's callback thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ActivityView)getActivity()).llActionBar.setVisibility(View.VISIBLE);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

    }
    void sendMessage(){

        try {
            // Any exception raised while building the request, such as during encoding, is only
            // logged.
            run();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void run() throws Exception {
        // Each field ends with <br> so the lines break when rendered as HTML; the version text is
        // fixed in the string.
        String s = "Сообщение от: " + etName.getText().toString() + "<br>"
                + "Email: " + etEmail.getText().toString() + "<br>"
                + "Проблема: " + etText.getText().toString() + "<br>"
                + "Версия: 1.9.4<br>"
                + "Пакет: "+ getContext().getPackageName() + "<br>"
                + "Локаль: "+ Locale.getDefault().toString() + "<br>"
                + "Модель: "+ Build.MANUFACTURER + " " + Build.MODEL + "<br>"
                + "Версия ОС: "+ Build.VERSION.RELEASE + "<br>";
       // The whole message goes into one query parameter, form-encoded as UTF-8, so spaces become
       // + and non-ASCII characters are percent-encoded.
       String url = "https://feedback.example/send.php?chat=YOUR_CHAT_ID&msg=" + URLEncoder.encode(s, "UTF-8");
       Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            // The request is built before this check, but it is enqueued only when the message has
            // at least one character.
            if (etText.getText()!=null && etText.getText().length()>0){
                // enqueue returns at once, and both callbacks run on an OkHttp worker thread,
                // hence runOnUiThread inside them.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // If the fragment is detached, getActivity() is null and the empty catch
                        // skips the toast.
                        try {
                            getActivity().runOnUiThread(()->{
                                Toast.makeText(getContext(), R.string.lbl_fail_1, Toast.LENGTH_LONG).show();
                            });
                        }catch (Exception e1){

                        }

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is not read, so it is closed. An error status fails like a
                        // transport error.
                        response.close();
                        if (!response.isSuccessful()) {
                            // onFailure never reads its exception argument, so passing null just
                            // reuses its failure toast.
                            onFailure(call, null);
                            return;
                        }
                        try {
                            getActivity().runOnUiThread(()->{
                                Toast.makeText(getContext(), R.string.lbl_success_1, Toast.LENGTH_LONG).show();
                            });
                            // back() posts its own work to the UI thread, so it can be called from
                            // this worker thread.
                            back();
                        }catch (Exception e1){

                        }

                    }
                });
            }

        }
        catch (Exception e){
            // Covers exceptions thrown while enqueueing the call.
            getActivity().runOnUiThread(()->{Toast.makeText(getContext(), R.string.lbl_fail_1, Toast.LENGTH_LONG).show();});

        }

    }
}

/*
 * Sends the device's FCM registration token to a fixed push server whenever Firebase reports a new
 * token. The token goes as a single form field "token" in a blocking POST made directly inside
 * onTokenRefresh. Any error, such as no network, is only printed, so a failed upload is not
 * retried here.
 */
package com.example.yeong.namdong.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
    }

    /*** 발급받은 키를 서버에 전송 ***/

    private void sendRegistrationToServer(String token) {
        Log.d("yyg", "new token : " + token);                                                           //FCM 키 발급

        try {
            URL url = new URL("http://push.example/FCMRegister.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            StringBuffer sb = new StringBuffer();
            // The body is the single pair token=<value>, with the value written as is and not
            // URL-encoded.
            sb.append("token").append("=").append(token); //변수 token 에 구글에서 받은 토큰값을 http프로토콜 방식으로 post로 넘겨주기 위해 넣는다
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(sb.toString());
            osw.flush();
            osw.close();
            // Opening the input stream makes the connection send the request and wait for the
            // reply. The reply is read to the end and then dropped, since only delivery to the
            // server matters.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

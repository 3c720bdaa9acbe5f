/*
 * Shows a portrait splash screen and then opens MainActivity. onCreate first checks connectivity
 * and turns the installed version name into a digits-only integer. A background thread then
 * downloads a JSON config and parses the splash settings and a market version. When the splash is
 * on, it loads the image on the UI thread and waits the configured seconds before launching
 * MainActivity. The worker thread and the tap listener share the parsed fields and the pass flag,
 * so a tap cancels the worker's own launch.
 */
package com.example.yeong.namdong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.yeong.namdong.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public class IntroActivity extends Activity {

    private ImageView ivIntro;

    private int versionCheckFail = 0;
    /**
     * Set to 1 by CompareVersion when a network is active and the app version was parsed,
     * otherwise 0.
     */
    public static int versionCheck;
    /**
     * Server "ver" with its dots removed, e.g. "1.2.3" becomes 123; left unchanged if the download
     * or parsing fails.
     */
    public static int MarketVersion;
    /**
     * Installed versionName with its dots removed, e.g. "2.0.1" becomes 201.
     */
    public static int AppVersion;

    //JsonParsing
    public String flag = null;
    public String ver = null;
    /**
     * The "off" and "" defaults let the contains() checks in the worker run without a null value
     * when the JSON download fails.
     */
    public String Splash_use = "off";
    public String Splash_img = null;
    public String Splash_opt = "";
    public String Splash_link = null;
    /**
     * Splash display time in seconds, multiplied by 1000 before sleeping; stays 0 if parsing
     * fails.
     */
    public int Splash_time;
    private String SaveAppVersion;

    /**
     * Cleared by the splash tap handler so the worker thread does not start a second MainActivity
     * after its sleep.
     */
    Boolean pass = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate and setContentView, so the layout is
        // inflated in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //세로 고정
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ivIntro = findViewById(R.id.iv_intro);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK); // 상단바 검은색
        }

        // 버전 비교
        versionCheck = CompareVersion();
        // The download has not run yet at this point, so MarketVersion still holds its earlier
        // static value, 0 on a fresh process.
        Log.d("yyg", "마켓 버전 : " + MarketVersion);
        Log.d("yyg", "앱 버전 : " + AppVersion);

        if (versionCheckFail == 1) {
            versionCheck = 1;
        }

        // Network I/O and sleeping run off the main thread, because Android rejects network access
        // on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL json = null;
                BufferedReader reader = null;
                InputStream in = null;
                StringBuffer stringBuffer = null;
                String data = null;
            try {
            // 해당주소에서 json을 읽음
            json = new URL("http://app.splash-server.example/v2/?Package=namdong");
            Log.d("yyg", "tttttttttttttttttttttt : "+ "http://app.splash-server.example/v2/?Package=namdong");
                in = json.openConnection().getInputStream();
                stringBuffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(in));
                String tmp;
                // readLine drops line terminators, so "\n" is appended again to keep the body's
                // line structure.
                while ((tmp = reader.readLine()) != null) {
                stringBuffer.append(tmp + "\n");
            }
                data = stringBuffer.toString();

            // JSON 데이터
            JSONObject jsonObject = new JSONObject(data);

            // 해당 값 파싱
            flag = jsonObject.getString("flag");
            // getString throws JSONException for a missing key, which jumps to the catch and
            // leaves the later fields at their defaults.
            ver = jsonObject.getString("ver");
             Splash_use = jsonObject.getString("Splash_use");
            Splash_img = jsonObject.getString("Splash_img");
            Splash_opt = jsonObject.getString("Splash_opt");
            Splash_link = jsonObject.getString("Splash_link");
            Splash_time = jsonObject.getInt("Splash_time");

            Log.d("yyg", "flag: " + flag);
            Log.d("yyg", "ver: " + ver);
            Log.d("yyg", "Splash_use: " + Splash_use);
            Log.d("yyg", "Splash_img: " + Splash_img);
            Log.d("yyg", "Splash_opt: " + Splash_opt);
            Log.d("yyg", "Splash_link: " + Splash_link);
            Log.d("yyg", "Splash_time: " + Splash_time);

            // For example, "1.10.0" becomes "1100" and then 1100.
            MarketVersion = Integer.parseInt(ver.replace(".",""));
            // Surrounding whitespace is removed from the URL before it is passed to Glide.
            Splash_img = Splash_img.trim();
                }catch (Exception e){
                e.printStackTrace();
                Log.d("yyg", "ccccccccccccccccccccccccccccccccccccccccccccc");
                }finally{

                if(in != null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

                // contains() means any value that includes "on" enables the splash.
                if (Splash_use.contains("on")){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Glide loading and listener setup touch views, so they are posted to the UI
                    // thread while this thread goes on to sleep.
                    IntroActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(IntroActivity.this).load(Splash_img).into(ivIntro);

                    // With the touch option, tapping the image during the wait opens MainActivity
                    // with a link instead of waiting for the timer.
                    if(Splash_opt.contains("touch")){
                        ivIntro.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                pass = false;

                                // The server's Splash_link is appended to a fixed base URL and
                                // passed to MainActivity as the "url" extra.
                                String url = "http://shop.portal.example/"+Splash_link;
                                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                                Bundle b = new Bundle();
                                b.putString("url", url);
                                intent.putExtras(b);
                                startActivity(intent);
                                finish();

                            }
                        });

                    }
                        }
                    });
                    try {
                        // For example, Splash_time 3 sleeps 3000 ms, which is the window in which
                        // a tap can take over.
                        Thread.sleep(Splash_time*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The launch is skipped if a tap already handled it or the activity is finishing,
                // so MainActivity is not opened twice.
                if (pass && !isFinishing()){
                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }


            }
        });thread.start();
    }

    /**
     * Returns true only when the active network is Wi-Fi, mobile or WiMAX; no active network
     * returns false.
     */
    private boolean isNetWork() { //네트워크 체크

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads versionName from the PackageManager entry for this app's own package name.
     */
    private String getAppVersion() { //버전 얻는 메소드
        PackageManager pm = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }


    /**
     * Does not compare the two versions; it returns 1 and fills AppVersion when a network is
     * active, and returns 0 otherwise.
     */
    public int CompareVersion() {
        Log.d("yyg", "CompareVersion: 함수실행");

        if (isNetWork() == true) {
            Log.d("yyg", "CompareVersion: 네트워크 체크 : " + isNetWork());

            SaveAppVersion = getAppVersion();
            Log.d("yyg", "SaveAppVersion: " +SaveAppVersion);
            SaveAppVersion = SaveAppVersion.replace(".","");
            // versionName must hold only digits and dots here, otherwise parseInt throws
            // NumberFormatException.
            AppVersion= Integer.parseInt(SaveAppVersion);


            Log.d("yyg", "CompareVersion: 앱 버전 : "+ AppVersion);
            return 1;


        } else {
            return 0;
        }
    }


}

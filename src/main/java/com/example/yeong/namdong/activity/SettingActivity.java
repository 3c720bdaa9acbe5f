/*
 * Lets the user turn push notifications on or off with a radio group. The choice is stored as the
 * "pushSet" boolean in the "pref" SharedPreferences file, which FirebaseMessagingService reads
 * before showing a notification. The group starts from the saved value, defaulting to true. The OK
 * button saves the choice and closes the screen, while the cancel button and back press close it
 * without saving.
 */
package com.example.yeong.namdong.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.yeong.namdong.R;

public class SettingActivity extends Activity {

    private RadioGroup rgPush;

    private RadioButton rbPushOk;
    private RadioButton rbPushNo;

    private Button btnPushOk;
    private Button btnPushNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setup);

        rgPush = findViewById(R.id.rg_push);

        rbPushOk = findViewById(R.id.rb_push_ok);
        rbPushNo = findViewById(R.id.rb_push_no);

        btnPushOk = findViewById(R.id.btn_push_ok);
        btnPushNo = findViewById(R.id.btn_push_no);

        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // getBoolean never yields null, so exactly one of the two branches below checks a button.
        Boolean pushSet = pref.getBoolean("pushSet", true);
        Log.d("yyg", pushSet+"");
        if(pushSet == true){
            rbPushOk.setChecked(true);
        } else if(pushSet == false){
            rbPushNo.setChecked(true);
        }

        btnPushOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();


                // 선택된 라디오 버튼의 ID 를 가져옵니다.
                int radioButtonId = rgPush.getCheckedRadioButtonId();
                // 선택된 라디오 버튼을 가져옵니다.
                RadioButton rb = findViewById(radioButtonId);

                if (rb.getId() == R.id.rb_push_ok) {
                    editor.putBoolean("pushSet", true);
                    Log.d("yyg", rb.getText().toString()+"ok");
                    // commit writes synchronously, so the value is stored before finish() below
                    // closes the screen.
                    editor.commit(); // commit changes
                }else if (rb.getId() == R.id.rb_push_no) {
                    editor.putBoolean("pushSet", false);
                    Log.d("yyg", rb.getText().toString()+"no");
                    editor.commit();
                }

                Log.d("yyg", rb.getText().toString());
                finish();
            }
        });

        btnPushNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        //바깥 영역 터치는 처리하지 않음
        if(evt.getAction()==MotionEvent.ACTION_OUTSIDE) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes without saving, the same as the cancel button.
        finish();
    }
}

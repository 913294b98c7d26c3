// Stand-in for the QR-code scanner screen of the myzxing library (com.zf.myzxing), which no
// registry serves; it stands in for the camera. A person types what the camera would read and
// presses OK: the screen finishes with RESULT_OK and the text as the String extra "result".
package com.zf.myzxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText("请输入二维码内容");
        final EditText input = new EditText(this);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("result", input.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(hint);
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
    }
}

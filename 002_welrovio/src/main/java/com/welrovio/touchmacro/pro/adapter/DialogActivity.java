package com.welrovio.touchmacro.pro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import k2.PositiveClickListener;

/**
 * 시스템처럼 동작하는 커스텀 UI 다이얼로그를 제공하는 안드로이드 액티비티입니다.
 * 전용 XML 레이아웃을 사용하여 UI를 구성합니다.
 */
public class DialogActivity extends Activity {
    /**
     * Static entry point used by PositiveClickListener so the private positive-click handler can
     * be reached from outside.
     */
    public static void dispatchPositiveClick(DialogActivity dialogActivity, View view) {
        dialogActivity.onPositiveButtonClick(view);
    }

    private void onPositiveButtonClick(View view) {
        finishWithPositiveResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 타이틀 바 없이 표시
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features such as FEATURE_NO_TITLE must be requested before setContentView, or the
        // framework throws.
        setContentView(2131492903);
        
        // 투명한 배경 설정
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView titleView = findViewById(2131296527);
        TextView messageView = findViewById(2131296524);
        Button positiveButton = findViewById(2131296526);
        Button negativeButton = findViewById(2131296525);

        // Extras are optional; when absent, the title and message keep whatever the layout
        // defines.
        String titleText = getIntent().getStringExtra("dialog_title");
        if (titleText != null) {
            titleView.setText(titleText);
        }

        String messageText = getIntent().getStringExtra("dialog_message");
        if (messageText != null) {
            messageView.setText(messageText);
        }

        // Only the positive button is wired here; the negative button relies on
        // onNegativeButtonClick being bound elsewhere, such as an onClick attribute in the layout.
        positiveButton.setOnClickListener(new PositiveClickListener(this));

        // 외부 터치로 종료되지 않도록 설정
        setFinishOnTouchOutside(false);
    }

    public void onNegativeButtonClick(View view) {
        // 취소(Negative) 버튼 클릭 시, "negative"를 반환
        Intent resultIntent = new Intent();
        resultIntent.putExtra("button_clicked", "negative");
        // Both buttons report RESULT_OK, so callers must read the "button_clicked" extra rather
        // than the result code to tell them apart.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * 다이얼로그의 긍정(Positive) 선택을 처리합니다.
     * 결과를 설정하고 액티비티를 종료합니다.
     */
    public void finishWithPositiveResult() {
        // 확인(Positive) 버튼 클릭 시, "positive"를 반환
        Intent resultIntent = new Intent();
        resultIntent.putExtra("button_clicked", "positive");
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}

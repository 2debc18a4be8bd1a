/*
 * Shows the personal-center layout with the title bar's back button made visible and a fixed
 * title. The activity is the only click listener it registers, so any click it receives finishes
 * the activity.
 */
package com.dravivex.biztechnews.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center);
        Button btnBack = (Button) findViewById(R.id.header_btn_frist);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText("个人中心");
    }

    @Override
    public void onClick(View v) {
        finish();
    }


}

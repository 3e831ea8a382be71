package com.elnenor.socialitylib.socialcenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elnenor.camera21.MainActivity;

/**
 * Entry of the social centre for a process that lost its state (BaseActivity sends pages here
 * while AccountState is 0): the app is started again from its launcher, which sets the social
 * centre up and hands over to its home.
 */
public class SocialCenterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}

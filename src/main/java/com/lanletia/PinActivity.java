/*
 * Gates entry to MainActivityV4 behind a four-digit PIN typed on an on-screen keypad. Digit and
 * delete buttons edit a shared buffer, and the buffer length after each edit decides which of four
 * indicator dots is filled or cleared. When the fourth digit lands, the buffer is compared with a
 * PIN read from PreferenceHelper. A match opens the main screen with this activity's intent
 * extras; a mismatch shakes the dots and empties the buffer.
 */
package com.lanletia;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.lanletia.databinding.ActivityPinBinding;
import com.lanletia.helpers.PreferenceHelper;

public class PinActivity extends AppCompatActivity {

    /**
     * Digits typed so far. Its length is the count of filled dots, and after a wrong PIN it is
     * replaced with an empty builder.
     */
    private StringBuilder pinCode;
    private ActivityPinBinding binding;
    /**
     * Read from preferences again on every fourth digit rather than once at start, so it holds the
     * value stored at the moment of comparison.
     */
    private String storedPinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pin);
        initBtnListeners();
    }

    private void initBtnListeners(){
        // The buffer must exist before any button can fire, so it is created here ahead of the
        // listeners.
        pinCode = new StringBuilder();
        binding.btn0.setOnClickListener(view -> appendPin("0"));
        binding.btn1.setOnClickListener(view -> appendPin("1"));
        binding.btn2.setOnClickListener(view -> appendPin("2"));
        binding.btn3.setOnClickListener(view -> appendPin("3"));
        binding.btn4.setOnClickListener(view -> appendPin("4"));
        binding.btn5.setOnClickListener(view -> appendPin("5"));
        binding.btn6.setOnClickListener(view -> appendPin("6"));
        binding.btn7.setOnClickListener(view -> appendPin("7"));
        binding.btn8.setOnClickListener(view -> appendPin("8"));
        binding.btn9.setOnClickListener(view -> appendPin("9"));
        binding.btnDelete.setOnClickListener(view -> {
            // Guards the empty buffer so deleteCharAt never gets index -1.
            if(pinCode.length() > 0){
                pinCode.deleteCharAt(pinCode.length()-1);
                // Runs after the removal, so deletePin sees the shortened length.
                deletePin();
            }
        });
    }

    private void appendPin(String number){
        pinCode.append(number);
        // Case n fills dot n after the append. Lengths above four match no case, so taps during
        // the success or error delays only grow the buffer and leave the dots unchanged.
        switch (pinCode.length()){
            case 1:
                binding.pin1.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                        R.drawable.pin_circle_highlighted));
                break;
            case 2:
                binding.pin2.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                        R.drawable.pin_circle_highlighted));
                break;
            case 3:
                binding.pin3.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                        R.drawable.pin_circle_highlighted));
                break;
            case 4:
                binding.pin4.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                        R.drawable.pin_circle_highlighted));
                storedPinCode = PreferenceHelper.getInstance(this)
                        .getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_pin");
                // An exact string match on all four digits. Only length 4 reaches this compare, so
                // it runs once per entry.
                if (storedPinCode.equals(pinCode.toString())){
                    // The 100 ms delay lets the fourth dot show as filled before the screen
                    // changes. finish removes the PIN screen, so Back does not return to it.
                    new Handler().postDelayed(() -> {
                        Bundle extras = this.getIntent().getExtras();
                        Intent intent = new Intent(this, MainActivityV4.class);
                        if (extras != null){
                            intent.putExtras(extras);
                        }
                        startActivity(intent);
                        finish();
                    }, 100);
                }else{
                    animateErrorPinCode();
                }
                break;
        }
    }

    public void animateErrorPinCode(){
        // The reset waits 500 ms so the filled dots stay visible during the shake. The buffer is
        // swapped rather than trimmed, so digits typed in that window are dropped as well.
        new Handler().postDelayed(() -> {
            pinCode = new StringBuilder();
            binding.pin1.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                    R.drawable.pin_circle));
            binding.pin2.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                    R.drawable.pin_circle));
            binding.pin3.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                    R.drawable.pin_circle));
            binding.pin4.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                    R.drawable.pin_circle));
        },500);

        // Each dot swings by 25, 15, 6 and then 0 pixels over 800 ms, so the reset at 500 ms
        // happens while the shake is still fading.
        ObjectAnimator
                .ofFloat(binding.pin1, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0)
                .setDuration(800)
                .start();

        ObjectAnimator
                .ofFloat(binding.pin2, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0)
                .setDuration(800)
                .start();

        ObjectAnimator
                .ofFloat(binding.pin3, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0)
                .setDuration(800)
                .start();

        ObjectAnimator
                .ofFloat(binding.pin4, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0)
                .setDuration(800)
                .start();
    }

    /**
     * The length here is already shortened, so it equals the index of the dot to clear. Deleting
     * from "123" leaves length 2 and clears pin3.
     */
    private void deletePin(){
        switch (pinCode.length()){
            case 0:
                binding.pin1.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                        R.drawable.pin_circle));
                break;
            case 1:
                binding.pin2.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                        R.drawable.pin_circle));
                break;
            case 2:
                binding.pin3.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                        R.drawable.pin_circle));
                break;
            case 3:
                binding.pin4.setBackground(ContextCompat.getDrawable(binding.getRoot().getContext(),
                        R.drawable.pin_circle));
                break;
        }
    }
}

/*
 * Lets the user pick one delay value from the fixed set 0 to 10, 15, 20, 30, 45 and 60, for either
 * the outgoing or the incoming setting. The "frompage" extra chooses the side: only "outgoing"
 * selects outgoing, and any other value or none selects incoming, for the title, the value read
 * and the value written. onCreate reads the stored value from AppPreferences and checks the
 * matching radio button, and the group listener turns the checked button's id into delay. OK
 * writes delay back, sends the local "com.prilavio.acr.update" broadcast and finishes. Cancel, or
 * a touch outside the window, finishes without saving.
 */
package com.prilavio.acr.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;

public class DelayTimeActivity extends BaseActivity {

    private TextView mTitleText;
    private RadioGroup mGroup;
    private RadioButton mButtonZero;
    private RadioButton mButtonOne;
    private RadioButton mButtonTwo;
    private RadioButton mButtonThree;
    private RadioButton mButtonFour;
    private RadioButton mButtonFive;
    private RadioButton mButtonSix;
    private RadioButton mButtonSeven;
    private RadioButton mButtonEight;
    private RadioButton mButtonNine;
    private RadioButton mButtonTen;
    private RadioButton mButtonFifteen;
    private RadioButton mButtonTwenTy;
    private RadioButton mButtonThirty;
    private RadioButton mButtonSixty;
    private RadioButton mButtonFortyFive;
    /**
     * The value OK saves. Only the group listener writes it, from the checked button's id, so it
     * starts at 0 until a button is checked.
     */
    private int delay;
    private TextView mOk;
    private TextView mCancel;
    private Typeface mTypeReg;
    /**
     * Key of the intent extra that carries the caller's side. actionStart writes it and onCreate
     * reads it back.
     */
    private static String FROMPAGE="frompage";
    /**
     * Null when the extra is absent, which every side check treats the same as incoming.
     */
    String from;

    /**
     * Pass "outgoing" to edit the outgoing delay; any other string or null edits the incoming
     * delay.
     */
    public static void actionStart(Context context,String from) {
        Intent intent = new Intent(context, DelayTimeActivity.class);
        intent.putExtra(FROMPAGE,from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window finishes the activity without running the OK handler, so
        // nothing is written, as with Cancel.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_delay_time);
        // View.setLayoutDirection exists only from API 17, so right-to-left layout is forced for
        // Arabic only on those versions.
        if(Utils.isArabic(getApplicationContext())&&Build.VERSION.SDK_INT>=17){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        mTypeReg = TypeUtils.getRegular();
        // If the extra is missing, getStringExtra gives null and from stays null, which selects
        // the incoming side.
        if(getIntent()!=null){
            from = getIntent().getStringExtra(FROMPAGE);
        }
        // Order matters: initView registers the group listener before initValue checks a button.
        // setChecked then fires the listener, which loads the stored value into delay. If the
        // two were swapped, delay would stay 0 and OK would save 0 whatever is shown.
        initView();
        initValue();

    }

    private void initValue() {
        int delayEenable=0;
        // The null test adds nothing, because "outgoing".equals(null) is already false. The same
        // side rule is used in initView and in the OK handler, so the value shown is the one that
        // gets overwritten.
        if(from!=null&&"outgoing".equals(from)){
            delayEenable = AppPreferences.getOutDelayEnabled();
        }else{
            delayEenable = AppPreferences.getInDelayEnabled();
        }
        // Each case checks the button whose listener case sets the same number. For example, a
        // stored 15 checks mButtonFifteen, the listener then sees rb_fifteen and sets delay to 15,
        // and OK with no change writes 15 back.
        switch (delayEenable){
            case 0:
                mButtonZero.setChecked(true);
                break;
            case 1:
                mButtonOne.setChecked(true);
                break;
            case 2:
                mButtonTwo.setChecked(true);
                break;
            case 3:
                mButtonThree.setChecked(true);
                break;
            case 4:
                mButtonFour.setChecked(true);
                break;
            case 5:
                mButtonFive.setChecked(true);
                break;
            case 6:
                mButtonSix.setChecked(true);
                break;
            case 7:
                mButtonSeven.setChecked(true);
                break;
            case 8:
                mButtonEight.setChecked(true);
                break;
            case 9:
                mButtonNine.setChecked(true);
                break;
            case 10:
                mButtonTen.setChecked(true);
                break;
            case 15:
                mButtonFifteen.setChecked(true);
                break;
            case 20:
                mButtonTwenTy.setChecked(true);
                break;
            case 30:
                mButtonThirty.setChecked(true);
                break;
            case 45:
                mButtonFortyFive.setChecked(true);
                break;
            case 60:
                mButtonSixty.setChecked(true);
                break;
            // A stored value outside that set checks no button. delay then stays 0, and OK
            // saves 0.
            default:
                break;
        }

    }

    private void initView() {

        mTitleText = (TextView) findViewById(R.id.tv_title);
        mGroup = (RadioGroup) findViewById(R.id.rg_time);
        mOk = (TextView) findViewById(R.id.tv_ok);
        mCancel = (TextView) findViewById(R.id.tv_cancel);

        mButtonZero = (RadioButton) findViewById(R.id.rb_zero);
        mButtonOne = (RadioButton) findViewById(R.id.rb_one);
        mButtonTwo = (RadioButton) findViewById(R.id.rb_two);
        mButtonThree = (RadioButton) findViewById(R.id.rb_three);
        mButtonFour = (RadioButton) findViewById(R.id.rb_four);
        mButtonFive = (RadioButton) findViewById(R.id.rb_five);
        mButtonSix = (RadioButton) findViewById(R.id.rb_six);
        mButtonSeven = (RadioButton) findViewById(R.id.rb_seven);
        mButtonEight = (RadioButton) findViewById(R.id.rb_eight);
        mButtonNine = (RadioButton) findViewById(R.id.rb_nine);
        mButtonTen = (RadioButton) findViewById(R.id.rb_ten);
        mButtonFifteen = (RadioButton) findViewById(R.id.rb_fifteen);
        mButtonTwenTy = (RadioButton) findViewById(R.id.rb_twenty);
        mButtonThirty = (RadioButton) findViewById(R.id.rb_thirty);
        mButtonFortyFive = (RadioButton) findViewById(R.id.rb_forty_five);
        mButtonSixty = (RadioButton) findViewById(R.id.rb_sixty);

        mTitleText.setTypeface(mTypeReg);
        mOk.setTypeface(mTypeReg);
        mCancel.setTypeface(mTypeReg);
        // The title follows the same side rule as the value, so the heading always names the
        // preference that OK will write.
        if(from!=null&&"outgoing".equals(from)){
            mTitleText.setText(getResources().getString(R.string.out_delay));
        }else{
            mTitleText.setText(getResources().getString(R.string.in_delay));
        }

        // The listener fires on user taps and also on the setChecked call in initValue, so it is
        // the only path by which delay gets its value.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current checked id rather than checkedId; for a single check
                // the two agree. An id not listed here leaves delay unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_zero:
                        delay = 0;
                        // Logging runs only while LogE.isLog is set, and it has no effect on
                        // delay.
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：0");
                        break;
                    case R.id.rb_one:
                        delay = 1;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：1");
                        break;
                    case R.id.rb_two:
                        delay = 2;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：2");
                        break;
                    case R.id.rb_three:
                        delay = 3;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：3");
                        break;
                    case R.id.rb_four:
                        delay = 4;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：4");
                        break;
                    case R.id.rb_five:
                        delay = 5;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：5");
                        break;
                    case R.id.rb_six:
                        delay = 6;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：6");
                        break;
                    case R.id.rb_seven:
                        delay = 7;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：7");
                        break;
                    case R.id.rb_eight:
                        delay = 8;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：8");
                        break;
                    case R.id.rb_nine:
                        delay = 9;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：9");
                        break;
                    case R.id.rb_ten:
                        delay = 10;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：10");
                        break;
                    case R.id.rb_fifteen:
                        delay = 15;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：15");
                        break;
                    case R.id.rb_twenty:
                        delay = 20;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：20");
                        break;
                    case R.id.rb_thirty:
                        delay = 30;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：30");
                        break;
                    case R.id.rb_forty_five:
                        delay = 45;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：45");
                        break;
                    case R.id.rb_sixty:
                        delay = 60;
                        if (LogE.isLog)
                            LogE.e("group", "点击的是：60");
                        break;
                }
            }
        });
        // Closes without writing a preference or sending the update broadcast, so the stored value
        // stays as it was.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes to the same preference that initValue read, so reopening the activity for
                // the same side checks the button just saved.
                if(from!=null&&"outgoing".equals(from)){
                    AppPreferences.setOutDelayEnabled(delay);
                }else{
                    AppPreferences.setInDelayEnabled(delay);
                }
                // Sent through LocalBroadcastManager, so only receivers registered with it in this
                // process get it. It is sent after the preference write and before finish.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.prilavio.acr.update"));
                if(LogE.isLog)
                    LogE.e("group", "点击确定：" + delay);
                finish();
            }
        });
    }



}

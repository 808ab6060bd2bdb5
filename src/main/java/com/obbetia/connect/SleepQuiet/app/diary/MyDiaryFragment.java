/*
 * Edits one day's diary: stress, drinks and illness are each picked from a four-button RadioGroup,
 * and there is a free-text comment. onCreateView loads the entry for the "date" argument through
 * DiaryDB and, if one exists, initDate checks the stored buttons and fills in the comment. On the
 * button tap, onClick copies the checked choices and any non-empty comment into the same Diary,
 * saves it only if something was entered, and always posts a MainEvent with MainEvent.Calendar.
 * Taps on the scroll view and any change of radio selection hide the soft keyboard.
 */
package com.obbetia.connect.SleepQuiet.app.diary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.db.DiaryDB;
import com.obbetia.connect.SleepQuiet.app.entity.Diary;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;

import de.greenrobot.event.EventBus;

public class MyDiaryFragment extends BaseFragment implements View.OnClickListener{

    private RadioGroup tressrg;
    private RadioGroup drinksrg;
    private RadioGroup illnessrg;
    private EditText commentdit;
    private Diary diary;
    private DiaryDB diaryDB;
    private String date;
    /**
     * onClick sets this flag when the form holds data. Nothing in this class sets it back to
     * false.
     */
    private boolean isData;
    /**
     * One listener is shared by all three groups, so any new choice hides the soft keyboard for
     * that group's window.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(group.getWindowToken(), 0);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.mydiary, null);
        tressrg = (RadioGroup) contentView.findViewById(R.id.rgstress);
        drinksrg = (RadioGroup) contentView.findViewById(R.id.rgdrinks);
        illnessrg = (RadioGroup) contentView.findViewById(R.id.rgillness);
        tressrg.setOnCheckedChangeListener(onCheckedChangeListener);
        drinksrg.setOnCheckedChangeListener(onCheckedChangeListener);
        illnessrg.setOnCheckedChangeListener(onCheckedChangeListener);
        commentdit = (EditText) contentView.findViewById(R.id.editText2);
        contentView.findViewById(R.id.button).setOnClickListener(this);
        contentView.findViewById(R.id.scrollView1).setOnClickListener(this);
        setContentView(contentView);
        date =getArgumentString("date");
        diaryDB = new DiaryDB(mContext);
        // A null result means there is no entry for that date. A fresh Diary is used instead, and
        // it gets the date set on it when it is saved.
        diary = diaryDB.getDiaryOfDay(date);
        if (diary==null){
             diary = new Diary();
        }else{
            initDate(  );
        }
        return contentView;
    }

    /**
     * Stored values are child indexes: -1 means unset, and 0 to 3 pick the first to fourth button.
     * For example, stress 2 checks the third child of the stress group. This matches onClick's
     * id-to-number switches only while each group's children stay in that button order in the
     * layout.
     */
    private void initDate(  ) {
            int stress =diary.getStress();
        if (stress!=-1) {
            RadioButton radioButton = (RadioButton) tressrg.getChildAt(stress);
            radioButton.setChecked(true);
        }
            int drinks=diary.getDrinks();
        if (drinks!=-1) {
            RadioButton radioButton = (RadioButton) drinksrg.getChildAt(drinks);
            radioButton.setChecked(true);
        }
            int illness=diary.getIllness();
        if (illness!=-1) {
            RadioButton viewById = (RadioButton) illnessrg.getChildAt(illness);
            viewById.setChecked(true);
        }

            commentdit.setText(diary.getComments());


    }

    @Override
    public void onClick(  View v ) {
        // Tapping the scroll area hides the keyboard and saves nothing.
        if (v.getId()==R.id.scrollView1){
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return;
        }
        if (v.getId()!=R.id.button) return;

        int id = v.getId();
        if (id==R.id.button){
            // With nothing checked the id is -1, so no case matches. The value loaded earlier, or
            // the new Diary's default, is then kept.
            int checkedRadioButtonId = tressrg.getCheckedRadioButtonId();
            switch (checkedRadioButtonId){
                case R.id.radioButton:
                    isData = true;
                    diary.setStress(0);

                    break;
                case R.id.radioButton2:
                    isData=true;
                    diary.setStress(1);

                    break;
                case R.id.radioButton3:
                    isData=true;
                    diary.setStress(2);

                    break;
                case R.id.radioButton4:
                    isData=true;
                    diary.setStress(3);

                    break;
            }

            int checkedRadioButtonId1 = drinksrg.getCheckedRadioButtonId();
            switch (checkedRadioButtonId1){
                case R.id.radioButton9:
                    diary.setDrinks(0);
                    isData = true;

                    break;
                case R.id.radioButton10:
                    diary.setDrinks(1);
                    isData=true;
                    break;
                case R.id.radioButton11:
                    diary.setDrinks(2);
                    isData=true;
                    break;
                case R.id.radioButton12:
                    diary.setDrinks(3);

                    isData=true;
                    break;
            }
            int checkedRadioButtonId2 = illnessrg.getCheckedRadioButtonId();
            switch (checkedRadioButtonId2){
                case R.id.radioButton13:
                    diary.setIllness(0);
                    isData=true;
                    break;
                case R.id.radioButton14:
                    diary.setIllness( 1 );
                    isData=true;
                    break;
                case R.id.radioButton15:
                   diary.setIllness( 2 );
                    isData=true;
                    break;
                case R.id.radioButton16:
                    diary.setIllness( 3 );
                    isData=true;
                    break;
            }
           // An empty box leaves the loaded comment as it is.
           String s=commentdit.getText().toString();
            if(!TextUtils.isEmpty(s)){
                diary.setComments(s);
                isData=true;
            }

            if(isData){
                // The date is set just before saving, so a new Diary carries the day it belongs
                // to.
                diary.setRecord_date( date );
                diaryDB.saveDiary( diary );
            }
            // Posted even when nothing was saved, so listeners get a MainEvent.Calendar on every
            // button tap.
            EventBus.getDefault().post( new MainEvent( MainEvent.Calendar ) );



        }
    }



}

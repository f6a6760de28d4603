package com.garrilix.wifi.dialog.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.WiFiStateBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screens' option dialogs: showing, step states, option numbers and both listener names.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private FragmentManager fm;

    @Before
    public void setUp() {
        fm = Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager();
    }

    @Test
    public void stepDialogShowsStateChangesAndReopens() {
        List<WiFiStateBean> states = Arrays.asList(new WiFiStateBean(1, "正在建立连接", 0),
                new WiFiStateBean(2, "正在分配接入", 0));
        ConnectStateDialog dialog = ConnectStateDialog.newInstance();
        dialog.showDialog(fm, "t", states, "HomeNet", false);
        assertTrue(dialog.isDialogShowing());
        assertEquals(Arrays.asList("关闭", "输入密码"), buttons(dialog));

        states.get(0).setState(1);
        states.get(1).setState(2);
        dialog.updateStates(states);
        String shown = ((TextView) dialog.getView().findViewById(R.id.dialog_message)).getText().toString();
        assertTrue(shown, shown.contains("【完成】正在建立连接") && shown.contains("【失败】正在分配接入"));

        dialog.dismissDialog();
        assertFalse(dialog.isShowing());
        dialog.showDialog(fm, "t", states, "HomeNet", true);
        assertTrue(dialog.isShowing());
        // The dismissed dialog's late notice must not close the new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("关闭", "视频解锁"), buttons(dialog));
    }

    @Test
    public void optionClickClosesAndReachesListenerUnderBothNames() {
        List<Integer> clicked = new ArrayList<>();
        FreeTrialDialog trial = FreeTrialDialog.newInstance();
        trial.showDialog(fm, "t", 0, 2);
        trial.setOptionListener(clicked::add);
        click(trial, "输入密码");
        assertFalse(trial.isShowing());

        trial.showDialog(fm, "t", 0, 2);
        trial.setListener(clicked::add);
        click(trial, "免费解锁");
        assertEquals(Arrays.asList(1, 0), clicked);
    }

    @Test
    public void failDialogOffersSupplyAsOptionZeroOnlyWhenAsked() {
        FreeFailDialog fail = FreeFailDialog.newInstance();
        fail.showDialog(fm, "t", false);
        assertEquals(Collections.singletonList("关闭"), buttons(fail));
        fail.dismissDialog();

        List<Integer> clicked = new ArrayList<>();
        fail.showDialog(fm, "t", true);
        fail.setListener(clicked::add);
        click(fail, "看视频领补给");
        assertEquals(Collections.singletonList(0), clicked);
    }

    private static List<String> buttons(OptionDialog dialog) {
        LinearLayout row = dialog.getView().findViewById(R.id.dialog_buttons);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(((Button) row.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private static void click(OptionDialog dialog, String label) {
        LinearLayout row = dialog.getView().findViewById(R.id.dialog_buttons);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((Button) row.getChildAt(i)).getText().toString().equals(label)) {
                row.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + buttons(dialog));
    }
}

package de.callavan.lotto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import de.callavan.lotto.R;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LottoMainActivityTest {

    private Application app;
    private LottoMainActivity main;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // a fresh process: the app's singletons start empty
        Prefs.setInstance(null);
        AppUtils.initLibraries(app);
        LottoProvider.clearCurrentLottoProvider();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private LottoMainActivity start(Intent launch) {
        launch.setClassName(app, InitialSettingsActivity.class.getName());
        InitialSettingsActivity launcher = Robolectric.buildActivity(InitialSettingsActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LottoMainActivity.class.getName(), next.getComponent().getClassName());
        LottoMainActivity activity = Robolectric.buildActivity(LottoMainActivity.class, next).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(int position, Class<T> cls) {
        main.getSupportActionBar().setSelectedNavigationItem(position);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private Menu menu() {
        idle();
        return ((Toolbar) main.findViewById(R.id.action_bar)).getMenu();
    }

    private void clickMenu(int id) {
        Menu menu = menu();
        assertNotNull("menu item " + id, menu.findItem(id));
        assertTrue(menu.performIdentifierAction(id, 0));
        idle();
    }

    @Test
    public void startTakesDefaultProviderAndShowsFiveTabs() {
        assertEquals("LottoLand", Prefs.getInstance().getString("currentLottoProvider", null));
        ActionBar bar = main.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(5, bar.getTabCount());
        String[] titles = new String[5];
        for (int i = 0; i < 5; i++) titles[i] = ((TextView) bar.getTabAt(i).getCustomView()).getText().toString();
        System.out.println(java.util.Arrays.toString(titles));
        assertEquals(0, bar.getSelectedNavigationIndex());
        Menu m = menu();
        for (int i = 0; i < m.size(); i++) System.out.println("menu " + m.getItem(i).getItemId() + " " + m.getItem(i).getTitle());
    }
}

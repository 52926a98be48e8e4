/*
 * Lets a developer start the app's instrumented tests from the device. The radio buttons pick a
 * scope, and onCheckedChanged shows the test class spinner only for the single-test choice. The
 * start button calls startSelectedTests, which builds a "class" or "package" argument and launches
 * the first instrumentation that targets the app's package. On success the activity finishes;
 * failures end in an alert or a toast.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.content.ComponentName;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.lottery.filter.Texts;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TestExecutorActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    private static final String TAG = AppUtils.getClassTag(TestExecutorActivity.class);
    
    private Button startButton;
    
    private RadioButton smokeTestsRadio;
    private RadioButton allTestsRadio;
    
    private RadioButton allAndroidUnitTestsRadio;
    private RadioButton allInstrumentationTestsRadio;
    
    private RadioButton selectInstrumentationRadio;
    private Spinner testSelector;
    
    /**
     * Maps the checked radio to an instrumentation argument. The smoke choice runs one class, the
     * three "all" choices each run a whole package, and the single-test choice appends the spinner
     * item to the espresso package under the "class" key, e.g. "BalanceComputationTest" gives
     * "de.callavan.lotto.espresso.BalanceComputationTest".
     */
    private void startSelectedTests() {
        String testParam = "de.callavan.lotto.SmokeTests";
        String extraKey = "class";
        if (smokeTestsRadio.isChecked()) {
            // already set above
        } else if (allTestsRadio.isChecked()) {
            testParam = "de.callavan.lotto";
            extraKey = "package";
        } else if (allAndroidUnitTestsRadio.isChecked()) {
            testParam = "de.callavan.lotto.test";
            extraKey = "package";
        } else if (allInstrumentationTestsRadio.isChecked()) {
            testParam = "de.callavan.lotto.espresso";
            extraKey = "package";
        } else if (selectInstrumentationRadio.isChecked()) {
            testParam = "de.callavan.lotto.espresso." + (String)testSelector.getSelectedItem();
        } else {
            // With no radio checked, a null package argument is passed on.
            testParam = null;
            extraKey = "package";
        }
        
        String targetPackage = AppUtils.getAppPackageName();
        PackageManager packageManager = this.getPackageManager();
        // Lists instrumentations whose target is this app; with none there is nothing to start, so
        // an alert names the package.
        List<InstrumentationInfo> instrumentationInfoList = packageManager.queryInstrumentation(targetPackage, 0);
        
        if (instrumentationInfoList.isEmpty()) {
            String errorMsg = Texts.formatText(R.string.test_executor_query_instrumentation_failed, targetPackage);
            Log.e(TAG, errorMsg);
            AppUtils.showAlert(this, errorMsg);
            return;
        }
        // When several instrumentations match, only the first is used.
        InstrumentationInfo instrumentationInfo = instrumentationInfoList.get(0);
        ComponentName componentName = new ComponentName(instrumentationInfo.packageName, instrumentationInfo.name);
        
        Log.i(TAG, "instrumentationInfo.packageName = " + instrumentationInfo.packageName + "instrumentationInfo.name = " + instrumentationInfo.name);
        Bundle bt = new Bundle();
        bt.putString(extraKey, testParam);
        // The bundle becomes the instrumentation's arguments; no profiling file is given, and
        // false means the run could not be started.
        boolean success = startInstrumentation(componentName, null, bt);
        if (success) {
            finish();
        } else {
            String errorMsg = Texts.formatText(R.string.test_executor_start_instrumentation_failed, targetPackage);
            Log.e(TAG, errorMsg);
            AppUtils.showAlert(this, errorMsg);
        }
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    
    /**
     * The event for the button that was unchecked is ignored. Only the newly checked button
     * decides whether the spinner is visible.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!isChecked) {
            return;
        }
        if (button == selectInstrumentationRadio) {
            testSelector.setVisibility(View.VISIBLE);
        } else {
            testSelector.setVisibility(View.GONE);
        }
    }
    
    /**
     * Any exception from startSelectedTests, including the spinner cast or the package query, ends
     * in a long toast rather than an alert.
     */
    @Override
    public void onClick(View view) {
        if (view == startButton) {
            try {
                startSelectedTests();
            } catch (Exception e) {
                AppUtils.showToastResIcon(this, R.string.test_executor_start_tests_failed, Toast.LENGTH_LONG);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            super.finish(); // a restored instance is closed instead of being rebuilt
            return;
        }
        setContentView(R.layout.test_executor_view);
        setTitle(R.string.test_executor_activity_title);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        smokeTestsRadio = findViewById(R.id.test_executor_smoke_tests);
        allTestsRadio = findViewById(R.id.test_executor_all_tests);
        
        allAndroidUnitTestsRadio = findViewById(R.id.test_executor_all_android_unit_tests);
        allInstrumentationTestsRadio = findViewById(R.id.test_executor_all_instrumentation_tests);
        
        selectInstrumentationRadio = findViewById(R.id.test_executor_select_instrumentation_test);
        smokeTestsRadio.setOnCheckedChangeListener(this);
        allTestsRadio.setOnCheckedChangeListener(this);
        allAndroidUnitTestsRadio.setOnCheckedChangeListener(this);
        allInstrumentationTestsRadio.setOnCheckedChangeListener(this);
        selectInstrumentationRadio.setOnCheckedChangeListener(this);
        
        testSelector = findViewById(R.id.test_executor_test_selector);
        // These must match class names in de.callavan.lotto.espresso, because the selection is
        // appended to that package.
        ArrayList<String> testList = new ArrayList<String>();
        testList.add("BalanceComputationTest");
        testList.add("LottolandDeliveryTest");
        testList.add("OnlineDeliverySwitchTest");
        testList.add("PowerballChangedRulesTest");
        ArrayAdapter<String> generatorTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, testList);
        generatorTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        testSelector.setAdapter(generatorTypeAdapter);
        // Hidden until the single-test radio is checked.
        testSelector.setVisibility(View.GONE);
        
        startButton = findViewById(R.id.test_executor_test_start_button);
        startButton.setOnClickListener(this);
        // Set after every listener is attached, so onCheckedChanged runs and keeps the spinner
        // hidden; smoke tests are the starting choice.
        smokeTestsRadio.setChecked(true);
    }
}

/*
 * Lets the user send a free-text problem report about the station currently selected in
 * preferences. onCreate looks that station up and closes the screen if the id is missing or
 * unknown; otherwise it shows the station's name as the title. The submit button accepts only
 * messages of more than three characters and posts the station id and text to the report service
 * through Retrofit. This activity is also the request callback: on a response it shows a success
 * message and closes, and on failure it shows an error and stays open. A banner ad follows the
 * activity lifecycle through the shared AdManager.
 */
package idu.com.tv.tvturk;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import idu.com.tv.tvturk.model.Station;
import idu.com.tv.tvturk.model.StationRepository;
import idu.com.tv.tvturk.rest.service.ReportIssueJsonService;
import idu.com.tv.tvturk.util.Utils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements Retrofit's callback so submit can pass this to enqueue.
 */
public class ReportIssueActivity extends AppCompatActivity implements retrofit2.Callback<Void> {

    private Station _station;
    private EditText _editMessage;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // finish() does not end onCreate, so the view setup below still runs after either early
        // close.
        Long stationId = Utils.getCurrentStationId(this);
        if (stationId <= 0) {
            finish();
        } else {
            _station = StationRepository.getStationById(getApplication(), stationId);
            if (_station == null) {
                finish();
            } else {
                ((TextView) findViewById(R.id.tv_name)).setText(_station.getName().trim());
                getSupportActionBar().setTitle(_station.getName().trim());
            }
        }

        _editMessage = (EditText) findViewById(R.id.edit_message);

        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // More than three characters means at least four, e.g. "abc" shows the hint toast
                // and "abcd" is submitted.
                if (_editMessage.getText().length() > 3) {
                    submit();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.activity_report_writemessage, Toast.LENGTH_LONG).show();
                }
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Any error while showing the banner is swallowed so the form stays usable without an ad.
        try {
            showBannerAd();
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onStart runs before onResume, so showBannerAd has already tried to set mAdView here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).getAdManager().resumeBanner(mAdView);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainApplication) getApplication()).getAdManager().pauseBanner(mAdView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainApplication) getApplication()).getAdManager().destroyBanner(mAdView);
    }

    /**
     * Looks the AdView up only once; later onStart calls reuse the stored view.
     */
    private void showBannerAd() {
        try {
            if (mAdView == null) {
                mAdView = (AdView) this.findViewById(R.id.adView);
            }
            ((MainApplication) getApplication()).getAdManager().showBanner(mAdView);
        } catch (Exception ex) {
        }
    }

    private void submit() {

        Long stationId = _station.getId();
        String message = _editMessage.getText().toString();

        ReportIssueJsonService reportIssueJsonService = Utils.getRetrofitInstance(getApplicationContext()).create(ReportIssueJsonService.class);

        Call<Void> call = reportIssueJsonService.reportIssue(stationId, message);
        // The request runs in the background; Retrofit reports back to onResponse or onFailure
        // below, on the main thread on Android.
        call.enqueue(this);
    }

    @Override
    public void onResponse(final Call<Void> call, Response<Void> response) {
        Toast.makeText(getApplicationContext(), R.string.activity_report_submitsuccess, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onFailure(final Call<Void> call, final Throwable t) {
        Toast.makeText(getApplicationContext(), R.string.activity_report_submiterror, Toast.LENGTH_LONG).show();
    }

}

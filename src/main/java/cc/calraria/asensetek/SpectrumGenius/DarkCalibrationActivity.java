/*
 * Shows a single button that toggles a dark-calibration flag held on S, with its image telling
 * whether calibration data is present. Setting the flag waits one second behind a progress dialog,
 * while clearing it takes effect at once.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

public class DarkCalibrationActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dark_calibration);

    setupBackButton();
    setupTitle(getString(R.string.title_activity_dark_calibration));
    setupHomeButton();

    final ImageView mainImageView = (ImageView)findViewById(R.id.main_button_imageview);
    // The on image shows when no data is stored, because a click then takes a measurement.
    if (!S.hasDarkCalibrationData) {
      mainImageView.setImageResource(R.drawable.btn_darken_on);
    } else {
      mainImageView.setImageResource(R.drawable.btn_darken_off);
    }
    mainImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!S.hasDarkCalibrationData) {
          takeMeasurement();
        } else {
          clearMeasurement();
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
  }

  private void takeMeasurement() {
    final ProgressDialog hud = ProgressDialog.show(this, null, 
        getString(R.string.message_measuring));
    hud.show();

    // After 1000 ms on the main thread the dialog hides, the flag becomes true and the button
    // switches to its off image.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        hud.hide();
        S.hasDarkCalibrationData = true;
        ImageView mainImageView = (ImageView)findViewById(R.id.main_button_imageview);
        mainImageView.setImageResource(R.drawable.btn_darken_off);
      }
    }, 1000);
  }

  /**
   * Clears the flag with no delay and restores the on image, so the next click measures again.
   */
  private void clearMeasurement() {
    S.hasDarkCalibrationData = false;
    ImageView mainImageView = (ImageView)findViewById(R.id.main_button_imageview);
    mainImageView.setImageResource(R.drawable.btn_darken_on);
  }
}

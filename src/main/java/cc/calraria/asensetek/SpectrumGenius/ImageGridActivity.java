/*
 * Shows the image URIs passed in the starting intent in a staggered grid and lets the user choose
 * which ones go to a target share intent. onCreate reads that target from the INTENT extra and the
 * URIs from EXTRA_STREAM. It uses single choice when the target component's package name contains
 * the checked substring, and multiple choice otherwise. The click listener records picks in
 * selectedUri or selectedUris, and doShare copies them into the target intent, starts it and
 * finishes.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageGridActivity extends BaseActivity {
    final static String TAG = "ImageGridActivity";

    public StaggeredGridView gridView;
    private ImageGridViewAdapter gridAdapter;
    ArrayList<Uri> uris = new ArrayList<Uri>();
    /**
     * Multiple-mode picks in tap order; tapping an item again removes it.
     */
    public  ArrayList<Uri> selectedUris = new ArrayList<Uri>();
    /**
     * Single-mode pick and its highlighted cell, replaced on each tap.
     */
    public  Uri selectedUri = null;
    Intent targetedIntent = null;
    public View selectedView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		gridView = (StaggeredGridView) findViewById(R.id.image_grid_view);

		setupBackButton();
		setupHomeButton();

        Intent intent = getIntent();
        if (intent != null) {
            targetedIntent = intent.getParcelableExtra("INTENT");
            uris =  intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            Log.d(TAG, "Count: " + uris.size());
            if (targetedIntent.getComponent().getPackageName().contains("com.twitter")) {
                gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                setupTitle(getString(R.string.title_activity_image_grid_single));
            }
            else {
                gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                setupTitle(getString(R.string.title_activity_image_grid_multiple));
            }

        }
        // One item per URI in the same order, so the click listener can index uris by grid
        // position.
        ArrayList<ImageGridViewItem> imageGridViewItems = new ArrayList<ImageGridViewItem>();
        
		Iterator<Uri> iterator = uris.iterator();
		while (iterator.hasNext()) {
			Uri uri = iterator.next();
			imageGridViewItems.add(new ImageGridViewItem(uri));
		}
		
		gridAdapter = new ImageGridViewAdapter(this, R.layout.image_grid_view_item, imageGridViewItems);
		gridView.setAdapter(gridAdapter);
		try {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selection is tracked in these fields and shown by background color, not
                    // through the grid's checked-item state.
                    if (gridView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
                        if (selectedUris.contains(uris.get(position))) {
                            selectedUris.remove(uris.get(position));
                            view.setBackgroundResource(R.color.Transparent_White);
                            view.invalidate();
                        } else {
                            selectedUris.add(uris.get(position));
                            view.setBackgroundResource(R.color.Transparent_Blue);
                            view.invalidate();
                        }
                    } else {
                        // Clears the previous highlight first, so at most one cell is blue in
                        // single mode.
                        if (selectedView != null) {
                            selectedView.setBackgroundResource(R.color.Transparent_White);
                            selectedView.invalidate();
                        }
                        selectedUri = uris.get(position);
                        selectedView = view;
                        selectedView.setBackgroundResource(R.color.Transparent_Blue);
                        selectedView.invalidate();
                    }
                }
            });
        } catch (Exception ex) {
		    Log.d(TAG, ex.getMessage());
        }
	}
	
	@Override
	protected void setupTitle(String title) {
		// Sets the title on the custom action bar view's title_textview.
		TextView titleView = (TextView) getActionBar().getCustomView().findViewById(R.id.title_textview);
		titleView.setText(title);
	}
	
	@Override
	protected void setupBackButton() {
		setupLeftBarButton(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.onBackPressed();
			}
		});
	}

	@Override
	protected void setupHomeButton() {
		setupRightBarButton(R.drawable.btn_home, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and drops the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

    public void doShare(View view)  throws IOException {
        Log.d("ImageShare", "Do share: " + gridView.getCheckedItemCount());
        // Single mode sends one Uri as EXTRA_STREAM; multiple mode first removes any earlier
        // stream extra, then puts the list.
        if (targetedIntent.getComponent().getPackageName().contains("com.twitter")) {
            targetedIntent.putExtra(Intent.EXTRA_STREAM, selectedUri);
        }
        else {
            targetedIntent.removeExtra(Intent.EXTRA_STREAM);
            targetedIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUris);
        }
        startActivity(targetedIntent);
        // Finishing drops this picker from the back stack once the target is launched.
        finish();
    }
}

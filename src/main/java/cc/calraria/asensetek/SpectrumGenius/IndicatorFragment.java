/*
 * Shows one page of the first-run guide. newInstance stores the page type and position as
 * arguments, and onCreateView reads them back. It then shows a localized HTML asset for positions
 * 0 to 2, or a built-in "what's new" section for position 3. For the start-button type it also
 * shows a close button, whose dialog turns the guide off and finishes the activity.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class IndicatorFragment extends Fragment{

    /**
     * TYPE_PIC pages only show content; TYPE_START_BUTTON pages also show the close button.
     */
    public static final int TYPE_PIC = 0;
    public static final int TYPE_START_BUTTON = 1;

    private int mType;
    private int mPosition;
    private CheckBox mCheckBoxBtn;

    /**
     * Locale code from the code_locale string, set in onCreateView; onActiveBtn reads it, so
     * onActiveBtn must not run before the view is created.
     */
    String suffix;

    public static IndicatorFragment newInstance(int type,int position){
        IndicatorFragment indicatorFragment=new IndicatorFragment();
        // Kept as arguments, which a fragment rebuilt by the system gets back.
        Bundle args=new Bundle();
        args.putInt("type",type);
        args.putInt("position",position);
        indicatorFragment.setArguments(args);

        return indicatorFragment;
    }
    /**
     * A cancelled dialog returns without changing preferences or closing. Otherwise button 0
     * stores the current version code as checked, and either button turns the guide off and
     * finishes the activity.
     */
    public void onStartBtn(){

        String[] buttonTitle = { getString(R.string.ok), getString(R.string.cancel) };
        // whichButton arrives as a string and is parsed as an integer before it is compared with
        // 0.
        UtilDialog.showDialogButtonClick(getActivity(), getString(R.string.message_donot_show_again), buttonTitle, -1, new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String whichButton, boolean canceled) {
                if (canceled){
                    return;
                }
                SharedPreferences.Editor editor = S.pref.edit();
                if(Integer.valueOf(whichButton) == 0) {
                    editor.putInt("PREF_CHECK_VERSION", S.pref.getInt("PREF_VERSION_CODE", 0));
                }
                editor.putBoolean("PREF_SHOW_GUIDE", false);
                // commit writes synchronously, so both preferences are stored before the activity
                // finishes.
                editor.commit();
                getActivity().finish();
            }
        });
    }
    /**
     * Opens the promotion page through an ACTION_VIEW intent, choosing the Chinese page for either
     * Chinese locale and the default page otherwise.
     */
    public void onActiveBtn(){
        Uri uri;
        if (suffix.equals("zh_Hant")||suffix.equals("zh_Hans"))
            uri = Uri.parse("http://www.vendor.example/zh/promotion-event-2016/");
        else
            uri = Uri.parse("http://www.vendor.example/promotion-event-2016/");


        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mType=getArguments().getInt("type");
        mPosition=getArguments().getInt("position");
        RelativeLayout layout=(RelativeLayout)inflater.inflate(R.layout.fragment_guide,container,false);
        RelativeLayout policy_html_layout = (RelativeLayout)layout.findViewById(R.id.guide_section0_View);
        final WebView webview = (WebView) layout.findViewById(R.id.webView);
        TextView txtTop = (TextView) layout.findViewById(R.id.top_second_text_view);

        suffix = getString(R.string.code_locale);

        mCheckBoxBtn = (CheckBox) layout.findViewById(R.id.not_show_check_button);
        // Web content is the default; only position 3 swaps back to the built-in section.
        policy_html_layout.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);

        String urlpage = "";
        // Asset pages are numbered from 2, so position 0 loads p2_<suffix>.html and position 2
        // loads p4. Locales other than en, zh_Hant and zh_Hans fall back to the English page, and
        // position 3 builds a name that is never loaded.
        if (suffix.equals("en") || suffix.equals("zh_Hant")||suffix.equals("zh_Hans")) {
            urlpage = "file:///android_asset/p" + (mPosition + 2) + "_" + suffix + ".html";
        } else {
            urlpage = "file:///android_asset/p" + (mPosition + 2) + "_en.html";
        }

        switch (mPosition){
            case 0:
                webview.loadUrl(urlpage);
                break;
            case 1:
                webview.loadUrl(urlpage);
                break;
            case 2:
                webview.loadUrl(urlpage);
                break;
            case 3:
                layout.setBackgroundResource(R.drawable.bkg_guide_0);
                txtTop.setText(R.string.label_whats_new);
                txtTop.setTextSize(18);
                policy_html_layout.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
                break;
        }
        // Only the start-button type gets a visible close button with a click handler; other pages
        // leave it as the layout sets it.
        if(mType==TYPE_START_BUTTON){
            ImageButton imgCloseButton=(ImageButton)layout.findViewById(R.id.close_image_view);
            imgCloseButton.setVisibility(View.VISIBLE);
            imgCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStartBtn();
                }
            });
        }
        return layout;
    }
}

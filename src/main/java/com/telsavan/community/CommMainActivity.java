/*
 * Hosts three tabs of community photo lists (newest, hottest, mine) in the comm_content frame and
 * switches between them with fragment replace transactions. Each tab's fragment is created the
 * first time it is selected and cached in fragmentMap under a fixed key. fragmentKey names the
 * fragment on screen, so a later selection of the same tab reuses that instance. While the
 * activity is resumed, a broadcast receiver listens for UPDATE_FRAGMENT_LIST and makes every
 * cached fragment reload its data. CommTakePhotoActivity sends that action after a successful
 * upload, and activity results are forwarded to the current fragment.
 */
package com.telsavan.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsavan.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommMainActivity extends FragmentActivity implements View.OnClickListener{
    
    /**
     * Tab fragments keyed by "CommNewest", "CommHottest" or "CommMine". Entries are added once and
     * never removed, so switching back to a tab restores the same instance rather than a new one.
     */
    private HashMap<String, Fragment> fragmentMap = new HashMap<String, Fragment>();
   /**
    * Key of the fragment last put on screen. initFragment sets it in onCreate, so it is non-null
    * from then on.
    */
   private String fragmentKey;

    private FrameLayout mContent;
    
    private ImageView imgNewestDivider;
    private ImageView imgHottestDivider;
    private ImageView imgMineDivider;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_main_layout);
        
        initView();
        initFragment();
    }
    
    /**
     * Fills a two-element array with the content frame's x and y in screen coordinates. It needs
     * initView to have run and the frame to be laid out.
     */
    public int[] getContentLocation(){
        int[] location = new int[2];
        mContent.getLocationOnScreen(location);
        return location;
    }
    
    private void initView(){
        mContent = (FrameLayout) findViewById(R.id.comm_content);
        imgNewestDivider = (ImageView) findViewById(R.id.comm_newest_divider);
        imgHottestDivider = (ImageView) findViewById(R.id.comm_hottest_divider);
        imgMineDivider = (ImageView) findViewById(R.id.comm_mine_divider);
    }

    @Override
    public void onClick(View v) {
        // Each tab case marks its divider, selects a key and creates the fragment only if the map
        // has none for that key yet.
        switch(v.getId()){
            case R.id.comm_btn_back:
                Log.i("jdoe", "comm_btn_back");
                goBack();
                break;
            case R.id.comm_btn_camera:
                Log.i("jdoe", "comm_btn_camera");
                takePhoto();
                break;
            case R.id.comm_newest_module:
                showDivider(R.id.comm_newest_divider);
                fragmentKey = "CommNewest";
                if (fragmentMap.get(fragmentKey) == null) {
                    fragmentMap.put(fragmentKey, new CommNewest());
                }
                Log.i("jdoe", "comm_newest_module");
                break;
            
            case R.id.comm_hottest_module:
                showDivider(R.id.comm_hottest_divider);
                fragmentKey = "CommHottest";
                if (fragmentMap.get(fragmentKey) == null) {
                    fragmentMap.put(fragmentKey, new CommHottest());
                }
                Log.i("jdoe", "comm_hottest_module");
                break;
            
            case R.id.comm_mine_module:
                showDivider(R.id.comm_mine_divider);
                fragmentKey = "CommMine";
                if (fragmentMap.get(fragmentKey) == null) {
                    fragmentMap.put(fragmentKey, new CommMine());
                }
                Log.i("jdoe", "comm_mine_module");
                break;
        }
        // Runs after every click. For the back and camera buttons fragmentKey keeps its previous
        // value, so the current tab's fragment is committed again.
        if (fragmentKey != null
            && fragmentMap.get(fragmentKey) != null) {
        replaceFragment(fragmentMap.get(fragmentKey));
    }
    }
    
    /**
     * Starts on the Newest tab and caches it, so a later tap on that tab finds this same instance
     * in the map.
     */
    private void initFragment() {
        Fragment fragment = new CommNewest();
        fragmentKey = "CommNewest";
        fragmentMap.put(fragmentKey, fragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.comm_content, fragment).commit();
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.comm_content, fragment).commit();
    }
    
    /**
     * Hides all three dividers first, then shows the one matching id. An id that matches none
     * leaves all three hidden.
     */
    private void showDivider(int id){
        imgNewestDivider.setVisibility(View.INVISIBLE);
        imgHottestDivider.setVisibility(View.INVISIBLE);
        imgMineDivider.setVisibility(View.INVISIBLE);
        
        switch(id){
            case R.id.comm_newest_divider:
                imgNewestDivider.setVisibility(View.VISIBLE);
                break;
            case R.id.comm_hottest_divider:
                imgHottestDivider.setVisibility(View.VISIBLE);
                break;
            case R.id.comm_mine_divider:
                imgMineDivider.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void takePhoto(){
        startActivity(new Intent(this, CommTakePhotoActivity.class));
    }
    
    private void goBack(){
        finish();        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (this != null)
        {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver and drops it, so the next onResume builds and registers a fresh
        // one.
        if(mPhotoUpdateReceiver != null){
            unregisterReceiver(mPhotoUpdateReceiver);
            mPhotoUpdateReceiver = null;
        }
    }
    
    /**
     * Action shared with CommTakePhotoActivity, which broadcasts it after a successful photo
     * upload.
     */
    public static final String UPDATE_FRAGMENT_LIST = "android.intent.action.update_fragment_list";

    @Override
    protected void onResume() {
        super.onResume();
        
        if(mPhotoUpdateReceiver == null){
            mPhotoUpdateReceiver = new PhotoUpdateReceiver();
        }
        // Registered on each resume and removed in onStop, so list refreshes only arrive within
        // that window.
        registerReceiver(mPhotoUpdateReceiver, new IntentFilter(UPDATE_FRAGMENT_LIST));
        
        MobclickAgent.onResume(this);
    }
    
    private PhotoUpdateReceiver mPhotoUpdateReceiver;

    private class PhotoUpdateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every cached tab reloads, not just the visible one. The cast requires each map value
            // to be a CommBaseFragment, and initData(true) is the same call the tabs make on
            // pull-to-refresh.
            if(fragmentMap != null && fragmentMap.size() > 0){
                Iterator<Map.Entry<String, Fragment>> iter = fragmentMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<String, Fragment> entry = iter.next();
                    ((CommBaseFragment) entry.getValue()).initData(true);
                }
            }
        }
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment named by fragmentKey, which is the tab currently shown.
        fragmentMap.get(fragmentKey).onActivityResult(requestCode, resultCode, data);
    }
}

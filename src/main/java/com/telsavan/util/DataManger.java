/*
 * Persists the signed-in user's profile and app settings in one private SharedPreferences file,
 * and derives a BMI string and a daily target value from the stored weight and height.
 * storeUserInfo copies a UserInfo into the file, getUserInfo rebuilds a new UserInfo with defaults
 * for absent keys, and delUserDate blanks the profile on sign-out. Every setter writes through the
 * single shared editor and commits at once. The two calculators reread weight and height from the
 * file, so they reflect the last stored profile.
 */
package com.telsavan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DecimalFormat;

public class DataManger
{
	/**
	 * Name of the preference file; every key below lives in it, so renaming it leaves earlier
	 * stored data behind.
	 */
	private static final String PREFERENCES_NAME = "telsaVan";

	private static final String GTUID = "GTUID";
	private static final String GUID = "GUID";

	private static final String LOGINSTATE = "loginState";
	private static final String ID = "id";
	private static final String ACCOUNT = "account";
	private static final String PSW = "psw";
	private static final String REALNAME = "userName";
	private static final String SEX = "sex";
	private static final String BIRTHYEAR = "birthyear";
	private static final String BODYHEIGHT = "bodyHeight";
	private static final String BODYWEIGHT = "bodyWeight";
	private static final String TARGETWEIGHT = "targetWeight";
	private static final String PLACE = "preferencePlace";
	private static final String AIM = "aim";
	private static final String INTENSITY = "intensity";
	private static final String PHONE = "phone";
	private static final String ADDRESSPROVINCE = "addressProvince";
	private static final String ADDRESSCITY = "addressCity";
	private static final String ADDRESSAREA = "addressArea";
	private static final String ADDRESSDETAIL = "addressDetail";
	private static final String REMARK = "remark";
	private static final String AVATAR = "avatar";

	private static final String HINTPLANLIST = "hintplanlist";
	private static final String HINTPLANITEM = "hintplanitem";
	private static final String HINTPLANDO = "hintplando";
	
	private static final String PLANSETTINGAUTO="setAuto";
	private static final String PLANSETTINGMUTE="setMute";
	private static final String PLANSETTINGMUSIC="setMusic";
	
	private static final String MSGCOUNTER="msgCounter";
	
	private SharedPreferences mPreferences;
	/**
	 * One editor, obtained once in the constructor, is reused by every write; the puts staged by
	 * one method are written together by that method's commit call.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Overwritten by each calculator call; holds only the most recent BMI.
	 */
	private float BMIValue = 0f;
	
	/**
	 * Cached copies of weight and height, set by storeUserInfo and cleared by delUserDate; the
	 * calculators replace them from the file before use, so no shown method reads the cached
	 * values.
	 */
	private int weight = 0;
	private int height = 0;

	public DataManger(Context context)
	{
		this.mPreferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);

		editor = mPreferences.edit();
	}

	/**
	 * Stages every profile field on the shared editor and commits them in one call at the end; per
	 * the Android API, putString with a null value acts as removal of that key.
	 */
	public void storeUserInfo(UserInfo userInfo)
	{
		boolean loginState = userInfo.getLoginState();
		int userId = userInfo.getUserId();
		String account = userInfo.getLoginName();
		String userName = userInfo.getUserName();
		String userSex = userInfo.getSex();
		int birthyear = userInfo.getBirthyear();
		int bodyHeight = userInfo.getBodyHeight();
		int bodyWeight = userInfo.getBodyWeight();
		int targetWeight = userInfo.getTargetWeight();
		String preferencePlace = userInfo.getPreferenceplace();
		String aim = userInfo.getAim();
		String intensity = userInfo.getIntensity();
		String guid  = userInfo.GUID; 
		String phone  = userInfo._phone; 
		String addressProvince  = userInfo._addressprovince;
		String addressCity  = userInfo._addresscity;  
		String addressArea  = userInfo._addressarea;  
		String addressDetail  = userInfo._addressdetail;  
		String remark  = userInfo._remark;
		String avatar  = userInfo.getavatar();  
		
		weight =bodyWeight;
		height = bodyHeight;	
		Log.d("SIMMON", " account="+account+"   userName="+ "    bodyWeight= "+"+bodyWeight" +"       targetWeight="+targetWeight+"   bodyHeight= " +bodyHeight );
		editor.putBoolean(LOGINSTATE, loginState);
		editor.putString(GUID, guid);
		editor.putInt(ID, userId);
		editor.putString(ACCOUNT, account);
		// 密码不保存在本机
		editor.remove(PSW);
		editor.putString(REALNAME, userName);
		editor.putString(SEX, userSex);
		editor.putInt(BIRTHYEAR, birthyear);
		editor.putInt(BODYHEIGHT, bodyHeight);
		editor.putInt(BODYWEIGHT, bodyWeight);
		editor.putInt(TARGETWEIGHT, targetWeight);
		editor.putString(PLACE, preferencePlace);
		editor.putString(AIM, aim);
		editor.putString(INTENSITY, intensity);
		editor.putString(PHONE, phone);
		editor.putString(ADDRESSPROVINCE, addressProvince);
		editor.putString(ADDRESSCITY, addressCity);
		editor.putString(ADDRESSAREA, addressArea);
		editor.putString(ADDRESSDETAIL, addressDetail);
		editor.putString(REMARK, remark);
		// Repeats the LOGINSTATE key with true; the later put replaces the earlier one, so after
		// this method the stored login state is true whatever userInfo reported.
		editor.putBoolean(LOGINSTATE, true);
		editor.putString(AVATAR, avatar);
		
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	/**
	 * Builds a fresh UserInfo from the file; absent keys give false, -1 for the id, 0 for numbers
	 * and an empty string for text, so a never-stored profile reads as signed out with id -1.
	 */
	public UserInfo getUserInfo()
	{
		boolean loginState = mPreferences.getBoolean(LOGINSTATE, false);
		String guid = mPreferences.getString(GUID, "");
		int userId = mPreferences.getInt(ID, -1);
		String account = mPreferences.getString(ACCOUNT, "");
		// storeUserInfo removes this key, so after a store the password comes back as the default
		// rather than a saved value.
		String psw = mPreferences.getString(PSW, "");
		String userName = mPreferences.getString(REALNAME, "");
		String userSex = mPreferences.getString(SEX, "");
		int birthyear = mPreferences.getInt(BIRTHYEAR, 0);
		int bodyHeight = mPreferences.getInt(BODYHEIGHT, 0);
		int bodyWeight = mPreferences.getInt(BODYWEIGHT, 0);
		int targetWeight = mPreferences.getInt(TARGETWEIGHT, 0);
		String preferencePlace = mPreferences.getString(PLACE, "");
		String aim = mPreferences.getString(AIM, "");
		String intensity = mPreferences.getString(INTENSITY, "");
		String phone = mPreferences.getString(PHONE, "");
		String addressProvince = mPreferences.getString(ADDRESSPROVINCE, "");
		String addressCity = mPreferences.getString(ADDRESSCITY, "");
		String addressArea = mPreferences.getString(ADDRESSAREA, "");
		String addressDetail = mPreferences.getString(ADDRESSDETAIL, "");
		String remark = mPreferences.getString(REMARK, "");
		String avatar = mPreferences.getString(AVATAR, "");
		
		UserInfo user = new UserInfo();
		user.setLoginState(loginState);
		user.GUID=guid;
		user.setUserId(userId);
		user.setLoginName(account);
		user.setPassword(psw);
		user.setUserName(userName);
		user.setSex(userSex);
		user.setBirthyear(birthyear);
		user.setBodyHeight(bodyHeight);
		user.setBodyWeight(bodyWeight);
		user.setTargetweight(targetWeight);
		user.setPreferenceplace(preferencePlace);
		user.setAim(aim);
		user.setintensity(intensity);
		user._phone=phone;
		user._addressprovince=addressProvince;
		user._addresscity=addressCity;
		user._addressarea=addressArea;
		user._addressdetail=addressDetail;
		user._remark=remark;
		user.setavatar(avatar);
		
		return user;
	}
	
	/**
	 * Clears the profile on sign-out by writing default values rather than removing keys, matching
	 * the defaults getUserInfo uses; it also resets the message counter but leaves GTUID, hint
	 * flags and plan settings as they were.
	 */
	public void delUserDate(){
		Log.d("SIMMON", " delUserDate");
		weight = 0;
		height = 0;
		editor.putBoolean(LOGINSTATE, false);
		editor.putString(GUID, "");
		editor.putInt(ID, -1);
		editor.putString(ACCOUNT, "");
		editor.putString(PSW, "");
		editor.putString(REALNAME, "");
		editor.putString(SEX, "");
		editor.putInt(BIRTHYEAR, 0);
		editor.putInt(BODYHEIGHT, 0);
		editor.putInt(BODYWEIGHT, 0);
		editor.putInt(TARGETWEIGHT, 0);
		editor.putString(PLACE, "");
		editor.putString(AIM, "");
		editor.putString(INTENSITY, "");
		editor.putString(PHONE, "");
		editor.putString(ADDRESSPROVINCE, "");
		editor.putString(ADDRESSCITY, "");
		editor.putString(ADDRESSAREA, "");
		editor.putString(ADDRESSDETAIL, "");
		editor.putString(REMARK, "");
		editor.putString(AVATAR, "");
		editor.putInt(MSGCOUNTER, 0);
		editor.commit();		
	}
	
	public void setGUID(String guid)
	{
		editor.putString(GUID, guid);
		editor.commit();
	}
	
	/**
	 * Returns null when no GUID has ever been written, whereas getUserInfo yields an empty string
	 * for the same case.
	 */
	public String getGUID()
	{
		return mPreferences.getString(GUID,null);
	}
	
	public void setGTUID(String id)
	{
		editor.putString(GTUID, id);
		editor.commit();
	}
	
	public String getGTUID(){
		return mPreferences.getString(GTUID,null);
	}
	
	public void setLoginState(boolean state)
	{
		editor.putBoolean(LOGINSTATE, state);
		Log.d("SIMMON", " setLoginState  state="+state);
		editor.commit();
	}
	
	public boolean getLoginState()
	{
		boolean loginState = mPreferences.getBoolean(LOGINSTATE,false);
		Log.d("SIMMON", " getLoginState  state="+loginState);
		return loginState;
	}
	
	public void setUserId(int id)
	{
		editor.putInt(ID, id);
		editor.commit();
	}
	
	/**
	 * Defaults to -1 when no id is stored, which is also the value delUserDate writes.
	 */
	public int getUserId()
	{
		return mPreferences.getInt(ID,-1);
	}
	
	public void setMsgCounter(int counter)
	{
		editor.putInt(MSGCOUNTER, counter);
		editor.commit();
	}
	
	public int getMsgCounter()
	{
		return mPreferences.getInt(MSGCOUNTER,0);
	}
	
	public String getAvatar()
	{
		// Returns null if the avatar key is absent, while after delUserDate the key holds an empty
		// string instead.
		return mPreferences.getString(AVATAR, null);
	}
	
	public void setHintPlanlistState(boolean state)
	{
		editor.putBoolean(HINTPLANLIST, state);
		editor.commit();
	}
	
	
	public void setHintPlanitemState(boolean state)
	{
		editor.putBoolean(HINTPLANITEM, state);
		editor.commit();
	}
	
	public void setHintPlanDoState(boolean state)
	{
		editor.putBoolean(HINTPLANDO, state);
		editor.commit();
	}
	
	public void setPlanSttingAutoState(boolean state)
	{
		editor.putBoolean(PLANSETTINGAUTO, state);
		editor.commit();
	}
	
	/**
	 * The auto, mute and hint flags all default to true, so they read as on until explicitly set
	 * false.
	 */
	public boolean getPlanSttingAutoState()
	{
		return mPreferences.getBoolean(PLANSETTINGAUTO, true);
	}
	
	public void setPlanSttingMuteState(boolean state)
	{
		editor.putBoolean(PLANSETTINGMUTE, state);
		editor.commit();
	}
	
	public boolean getPlanSttingMuteState()
	{
		return mPreferences.getBoolean(PLANSETTINGMUTE, true);
	}
	
	public void setPlanSttingMusicState(int state)
	{
		editor.putInt(PLANSETTINGMUSIC, state);
		editor.commit();
	}
	
	public int getPlanSttingMusicState()
	{
		// The music setting is an int and defaults to 1 when never set.
		return mPreferences.getInt(PLANSETTINGMUSIC, 1);
	}
	
	
	public boolean getHintPlanlistState()
	{
		return mPreferences.getBoolean(HINTPLANLIST, true);
	}
	
	public boolean getHintPlanitemState()
	{
		return mPreferences.getBoolean(HINTPLANITEM, true);
	}
	
	public boolean getHintPlanDoState()
	{
		return mPreferences.getBoolean(HINTPLANDO, true);
	}
	
	/**
	 * Computes BMI as weight in kilograms over height in metres squared, with height stored in
	 * centimetres; for 70 and 175 the height becomes 1.75, its square 3.0625, and the BMI about
	 * 22.857, formatted as "22.9".
	 */
	public String  getBMIValue(){
	    weight = mPreferences.getInt(BODYWEIGHT, 0);
	    height = mPreferences.getInt(BODYHEIGHT, 0);
	    Log.d("SIMMON", "weight = "+weight);
	    Log.d("SIMMON", "height = "+height);
	    float weightFloat= (float)weight;
	    float heightFloat = (float)height/(float)100.0;
	    Log.d("SIMMON", "weightFloat = "+weightFloat);
	    Log.d("SIMMON", "heightFloat = "+heightFloat);
	    // A zero or missing height gives 0, which formats as "0.0", instead of dividing by zero.
	    BMIValue = heightFloat > 0 ? weightFloat/(heightFloat*heightFloat) : 0f;
	    Log.d("SIMMON", "BMIValue = "+BMIValue);
	    // The "0.0" pattern keeps exactly one decimal digit, using the default rounding mode and
	    // the device locale's decimal separator.
	    DecimalFormat df1 = new DecimalFormat("0.0");
	    String BMIValueStr = df1.format(BMIValue);
	    Log.d("SIMMON", "BMIValueStr = "+BMIValueStr);
	    return BMIValueStr;
	}
	
	
	/**
	 * Maps the stored profile to a daily target value chosen first by BMI band (below 18.5,
	 * 18.5–25, 25–28, 28–32, 32 and above, lower bound inclusive) and then by weight band (below
	 * 40, 40–55, 55–70, 70–90, 90 and above). For example 70 kg at 175 cm gives BMI about 22.86,
	 * the second band, and weight 70 selects 340.
	 */
	public int getTargetTotal(){
		int kaTotalValue = 0;
	    weight = mPreferences.getInt(BODYWEIGHT, 0);
	    height = mPreferences.getInt(BODYHEIGHT, 0);
	   
	    float weightFloat= (float)weight;
	    float heightFloat = (float)height/(float)100.0;
	     
	    // With height 0, float division yields Infinity, which falls into the 32-and-above band,
	    // or NaN when weight is also 0, which fails every comparison and leaves the result 0.
	    BMIValue = weightFloat/(heightFloat*heightFloat);
	    Log.d("SIMMON", "###weight = "+weight);
	    Log.d("SIMMON", "####BMIValue = "+BMIValue);
	    if(BMIValue<(float)18.5){
	    	if(weight<40){
	    		kaTotalValue=200;
	    	}else if(weight>=40 && weight<55){
	    		kaTotalValue=220;
	    	}else if(weight>=55 && weight<70){
	    		kaTotalValue=240;
	    	}else if(weight>=70 && weight<90){
	    		kaTotalValue=260;
	    	}
	    	else if(weight>=90){
		    		// Above 90 kg the value grows by one step per full 15 kg, with integer
		    		// division truncating: 104 kg gives (104-90)/15 = 0 and 120 kg gives 2, so
		    		// here 280 plus 40.
		    		int num = (weight-90)/15;
		    		kaTotalValue = 280+num*20;
		    	}
	    }else if(BMIValue>=(float)18.5&&BMIValue<(float)25.0){
	    	if(weight<40){
	    		kaTotalValue=280;
	    	}else if(weight>=40 && weight<55){
	    		kaTotalValue=300;
	    	}else if(weight>=55 && weight<70){
	    		kaTotalValue=320;
	    	}else if(weight>=70 && weight<90){
	    		kaTotalValue=340;
	    	}
	    	else if(weight>=90){
		    		int num = (weight-90)/15;
		    		kaTotalValue = 360+num*20;
		    	}
	    }else if(BMIValue>=(float)25.0&&BMIValue<(float)28.0){
	    	if(weight<40){
	    		kaTotalValue=380;
	    	}else if(weight>=40 && weight<55){
	    		kaTotalValue=420;
	    	}else if(weight>=55 && weight<70){
	    		kaTotalValue=440;
	    	}else if(weight>=70 && weight<90){
	    		kaTotalValue=460;
	    	}
	    	else if(weight>=90){
		    		int num = (weight-90)/15;
		    		// This band adds 40 per 15 kg step; 120 kg gives 480 + 2*40 = 560.
		    		kaTotalValue = 480+num*40;
		    	}
	    }else if(BMIValue>=(float)28.0&&BMIValue<(float)32.0){
	    	if(weight<40){
	    		kaTotalValue=400;
	    	}else if(weight>=40 && weight<55){
	    		kaTotalValue=450;
	    	}else if(weight>=55 && weight<70){
	    		kaTotalValue=500;
	    	}else if(weight>=70 && weight<90){
	    		kaTotalValue=550;
	    	}
	    	else if(weight>=90){
		    		int num = (weight-90)/15;
		    		// Steps of 50 from 600: a 120 kg user at 200 cm has BMI 30, lands here, and
		    		// gets 600 + 2*50 = 700.
		    		kaTotalValue = 600+num*50;
		    	}
	    }else if(BMIValue>=(float)32.0){
	    	if(weight<40){
	    		kaTotalValue=500;
	    	}else if(weight>=40 && weight<55){
	    		kaTotalValue=550;
	    	}else if(weight>=55 && weight<70){
	    		kaTotalValue=600;
	    	}else if(weight>=70 && weight<90){
	    		kaTotalValue=650;
	    	}
	    	else if(weight>=90){
		    		int num = (weight-90)/15;
		    		// Highest band, also reached by an Infinity BMI; 105 kg gives 700 + 1*50 =
		    		// 750.
		    		kaTotalValue = 700+num*50;
		    	}
	    }
	   Log.d("SIMMON", "####kaTotalValue = "+kaTotalValue);
	    return kaTotalValue;
	}

}

/*
 * Builds server addresses by joining one of three fixed host bases with a fixed path; nothing is
 * stored or computed beyond that concatenation, so every call returns the same string. hostUrl
 * serves the API calls, hostUrl2 only news thumbnails, and hostUrl3 static media such as trainer
 * photos, club thumbnails and videos, which ChatTrainerInfo and Club combine with stored file
 * names.
 */
package com.telsavan.util;

import android.util.Log;

/**
 * 公共类  Url 资源路径
 */
public class GetUrl {
 
	 /**
	  * Every base ends in a slash, which the joined paths rely on to form the separator.
	  */
	 public static final String hostUrl="http://www.sportapp.example:8002/";
	 /**
	  * In this class only GetNewsThumbIconUrl joins this base.
	  */
	 public static final String hostUrl2="http://www.sportapp.example:8100/";
	
    /**
     * Base without a port, joined for media folders rather than API calls.
     */
    public static final String hostUrl3="http://www.sportapp.example/";
	
	 /**
	  * 令牌(token)
	  */
     public static final String token="TOKEN_PLACEHOLDER";	
     
     /**
      * 注册，更新，提交
     */
     //USER
     public static String RegisterUrl(){return hostUrl+"User/Reg";}
     public static String FeedbackUrl(){return hostUrl+"OnlineService/Feedback";}
     
     /**
      * The trailing slash leaves room for a path segment to be appended to these lookup addresses.
      */
     public static String GetInfoByGUID(){return hostUrl+"User/GetInfoByGUID/";}
     public static String GetInfoByID(){return hostUrl+"User/GetInfo/";}
     //PLAN
     public static String GetSetWeekdayURL(){return hostUrl+"Plan/SetWeekday/";}
	
     
     public static String getInfoFaceImageUrl(){
    	 return hostUrl+"User/UploadAvatar/";
    }
    
    /**
     * getAvatarUrl and getFaceImageUrl return the same avatar folder, while getInfoFaceImageUrl is
     * the upload endpoint.
     */
    public static String getAvatarUrl(){
    	 return hostUrl+"images/avatar/";
    }

     
    public static String getFaceImageUrl(){return hostUrl+"images/avatar/";}
     
    /**
     * 获取登陆链接
     */
    public static String GetLoginUrl(){
    	 return hostUrl+"User/MemberLogin/"; 	
     }
     
    public static String GetTotalValue(){
    	return hostUrl+"Plan/TodayFinishedCal/";
    }
    
    public static String GetTargetTotalValue(){
    	return hostUrl+"Plan/TodaySumCal/";
    }
    public static String GetAddUserRecordURL(){
    	return hostUrl+"Plan/AddUserRecord";
    }
    
    /**
     * Same address as GetPlanListIcon.
     */
    public static String GetHealthNewsIconUrl(){
    	return hostUrl+"Content/Plan/listThumb/";
     }
    
    /**
     * The news list and GetBaseKownlegeUrl share one endpoint and differ only in the trailing list
     * number, 1 here and 2 there.
     */
    public static String GetNewsIconUrl(){
    	return hostUrl+"Lesson/GetNewsList/1";
     }
    
    public static String GetNewsThumbIconUrl(){
       return hostUrl2+"img_newsThumb/";      
    
    }
    
    public static String GetVideoUrl(){
    	return hostUrl+"Lesson/Vedio/GetAlbumList/";
     }
    public static String GetVideoLesssonUrl(){
    	return hostUrl+"Lesson/Vedio/GetVedioList/";
     }
    /**
     * Media folder on hostUrl3, while the two video list endpoints above use the API base.
     */
    public static String GetVideoIconUrl(){
    	return hostUrl3+"lesson_vedio/";
     }
    
    public static String GetBaseKownlegeUrl(){
    	return hostUrl+"Lesson/GetNewsList/2";
     }
    
  public static String GetNewsMessageUrl(){
    	
    	return hostUrl+"Lesson/Pages/ShowNews/";
    	
     }
  
  public static String GetTrainerListUrl(){
	  
	  return hostUrl+"Trainer/GetTrainerList/";
  }
  
  public static String GetTrainerListChatUrl(){
	  
	  return hostUrl+"Trainer/GetMyAskList/";
  }
  /**
   * Full-size and thumbnail trainer photo folders; ChatTrainerInfo.getDaphoto and getphoto append
   * the stored file name to these.
   */
  public static String GetTrainerPhotoUrl (){
	  
	  return hostUrl3+"photo_trainer/";
  }
  
  public static String GetTrainerThumbPhotoUrl (){
	  
	  return hostUrl3+"photo_trainer/thumb/";
  }
  
  public static String GetTrainerAsk(){
	  
	  return hostUrl+"Trainer/AddAskInfo/";
  }
  
  public static String GetTrainerAskList(){
	  
	  return hostUrl+"Trainer/GetAskRecord/";
  }
  
  public static String GetPlanList(){
	  return hostUrl+"Plan/GetPlanList_Filter/";
  }
  
  public static String GetPlanListIcon(){
	  
	  return hostUrl+"Content/Plan/listThumb/";
  }
  
  public static String GetMyPlanList(){
	  
	  return hostUrl+"Plan/GetMyPlanList/"; 
  }
  public static String GetMyPlanWeekday(){
	  
	  return hostUrl+"Plan/GetMyPlanWeekday/"; 
  }
  
  public static String GetMsgCounterUrl(){
	  
	  return " "+hostUrl+"Trainer/NewMessageCount/";
  }
  public static String GetMsgReadedUrl(){
	  // Logs each time the address is requested.
	  Log.d("MQJ", "   GetMsgReadedUrl");
	  return hostUrl+"Trainer/ReadMessage/";
  }
  /**
   * GetPlanItems and GetPlanItemsURL reach different endpoints, the latter with the _User suffix.
   */
  public static String GetPlanItems(){
	  return hostUrl+"Plan/GetPlanItems/";
  }
  
  public static String GetPlanItemsURL(){
	  return hostUrl+"Plan/GetPlanItems_User/";
  }
  
  public static String GetDelFromMyPlanUrl(){
	  
	  return hostUrl+"Plan/DeleteFromMyPlan/"; 
  }
  
  public static String GetAddToMyPlanURL(){
	  
	  return hostUrl+"Plan/AddToMyPlan/"; 
  }
  public static String GetHasInMyPlanURL(){
	  
	  return hostUrl+"Plan/HasInMyPlan/"; 
  }
  
  public static String GetInfo(){
	  
	  return hostUrl+"Fit/GetInfo/"; 
  }
  
  
  public static String getToCollectNewsUrl(){
	  return hostUrl+"/Lesson/News/AddToFav/"; 
  }
  
  public static String getToCollectNewsStateUrl(){
	  return hostUrl+"/Lesson/IsMyFav/"; 
  }
  
  public static String getMyCollectListUrl(){
	  return hostUrl+"/Lesson/GetFavList/"; 
  }
  
  public static String getProjectVideoUrl(){
		return hostUrl3+"/fit_vedio/";
  }
  
  public static String GetClubList(){
	  return hostUrl+"Club/GetClubList/";
  }
  
  /**
   * Club.getPhoto appends a club's stored image name to this folder.
   */
  public static String GetClubThumbIconUrl(){
	   return hostUrl3+"thumb_club/";      
  }
  
  public static String GetClubNewsUrl(){
	  return hostUrl+"Club/Pages/ShowInfo/";
	  
  }
  public static String GetVerifyCode_Url(){
	return hostUrl+"User/SendVCode";  
  }
  
  /**
   * Like RegisterUrl, FeedbackUrl, GetAddUserRecordURL and GetVerifyCode_Url, this address has no
   * trailing slash, so any appended segment needs its own separator.
   */
  public static String GetUpdateUrl(){
	return hostUrl+"User/UpdatePersonalInfo";  
  }
  
  public static String GetPhotoListURL(){
	return hostUrl+"PhotoShow/GetPhotoList/";  
  }
  public static String GetPhotoCommentsURL(){
		return hostUrl+"PhotoShow/GetPhotoComments/";  
  }
  
  public static String GetSNSPhotoShowURL(){
		return hostUrl+"images/SNS_PhotoShow/";  
  }
  
  public static String GetPhotoListHotURL(){
		return hostUrl+"PhotoShow/GetPhotoListHot/";  
  }
  
  public static String GetPhotoListNewestURL(){
		return hostUrl+"PhotoShow/GetPhotoListNewest/";  
  }
  public static String GetPhotoAddLikeURL(){
		return hostUrl+"PhotoShow/AddLike/";  
  }
  
  /**
   * AddPhotoURL and AddCommentURL keep the trailing slash of the other PhotoShow endpoints.
   */
  public static String AddPhotoURL(){
	return hostUrl+"PhotoShow/AddPhoto/";    
  }
  public static String AddCommentURL(){
		return hostUrl+"PhotoShow/AddComment/";    
  }
  
}//end  GetUrl

/*
 * Carries one club's listing data; several getters return display text rather than the stored
 * value, so passing a getter's result back into its setter would add the prefix or wording a
 * second time.
 */
package com.telsavan.util;

public class Club {
	
	private String clubName  = null;
	private String clubAddress  = null;
	private String clubZanCount  = null;
	private String telNum = null;
	private String photo = null;
	private int clubId  =0;  
	
	public void setClubId(int id){
		this.clubId = id;
	}
	
	public int getClubId(){
		return clubId;
	}
	
	public void setName(String name){
		this.clubName = name;
	}
	
	public String getName(){
		
		return clubName ;
	}
	

	public void setAddress(String address){
		this.clubAddress = address;
	}
	
	public String getAddress(){
		return clubAddress ;
	}

	
	public void setZanCount(String count){
		this.clubZanCount = count;
	}
	
	public String getZanCount(){
		// Wraps the stored count in Chinese text reading "recommended N times"; a count of "5"
		// gives 被推荐5次.
		return "被推荐"+clubZanCount+"次";
	}
	
	public void setTelNum(String telNum){
		this.telNum = telNum;
	}
	
	public String getTelNum(){
		return "Tel:"+telNum;
	}

	public void setPhoto(String img ){
		this.photo = img;
	}
	
	public String getPhoto(){
		return GetUrl.GetClubThumbIconUrl()+photo;
	}
	
	
}

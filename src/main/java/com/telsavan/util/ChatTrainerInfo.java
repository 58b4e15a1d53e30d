/*
 * Holds one trainer entry for a chat list as plain fields with getters and setters; the two photo
 * getters never return the stored name alone but prefix it with a thumbnail or full-size base
 * address from GetUrl.
 */
package com.telsavan.util;

public class ChatTrainerInfo {
	private int Id=0;
	private int trainerId=0;
	private String position = null;
	private String mTrainerName = null;
	private String photo = null;
	private String lastTime=null;
	
	public void setId(int id){
		this.Id = id;
	}
	
	public int getId(){
		return Id;
	}

	public void setTrainerId(int id){
		this.trainerId = id;
	}
	
	public int getTrainerId(){
		return trainerId;
	}

	public void setTrainerName(String name){
		this.mTrainerName = name;
	}
	
	public String getTrainerName(){
		
		return mTrainerName ;
	}
	

	public void setPosition(String pos){
		this.position = pos;
	}
	
	public String getPosition(){
		return position ;
	}

	public void setphoto(String phot){
		this.photo = phot;
	}
	
	/**
	 * Returns the thumbnail address; with no photo set, string concatenation yields the base
	 * followed by the text "null".
	 */
	public String getphoto(){
		return GetUrl.GetTrainerThumbPhotoUrl() + photo;
	}
	public String getDaphoto(){
		return GetUrl.GetTrainerPhotoUrl() + photo;
	}
	
	public void setlastTime(String lastTime){
		this.lastTime = lastTime;
	}
	
	public String getlastTime(){
		return lastTime;
	}
	
}

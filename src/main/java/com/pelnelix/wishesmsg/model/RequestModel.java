package com.pelnelix.wishesmsg.model;

/**
 * A RequestModel used to wrap any parameter needed to be used to call repository url
 */
public class RequestModel {
	private long id;
	private int page;
	/**
	 * The type of action to trigger this request. for example. 1 is for load category list, 2 is for load post list
	 */
	private int action;
	/**
	 * Defaults to 10 items per page. The Presenter's post and message requests override it with
	 * 20.
	 */
	private int itemPerPage=10;
	/**
	 * Starts as an empty string rather than null, so it can be read before any setter is called.
	 */
	private String searchKey="";
	/**
	 * Starts as an empty string rather than null, like searchKey.
	 */
	private String nextPageToken="";

	public void setAction(int action){
		this.action=action;
	}
	public int getAction(){
		return action;
	}
	public void setId(long id){
		this.id=id;
	}
	public long getId(){
		return id;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setItemPerPage(int num) {
		this.itemPerPage = num;
	}
	public int getItemPerPage() {
		return itemPerPage;
	}
	public void setSearchKey(String key) {
		this.searchKey = key;
	}
	public String getSearchKey() {
		return searchKey;
	}
	public void setNextPageToken(String token) {
		this.nextPageToken =token;
	}
	public String getNextPageToken() {
		return nextPageToken;
	}
}

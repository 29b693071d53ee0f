/*
 * Immutable holder for one programme's title, extended title and description, set once by the
 * constructor and exposed through getters.
 */
package eu.cysatix.timote.data;

public class TChannelEpg {
	private String title;
	private String extTitle;
	private String desc;
	
	public TChannelEpg(String title, String extTitle, String desc){
		this.title = title;
		this.extTitle = extTitle;
		this.desc = desc;
	}
	public String getTitle(){
		return this.title;
	}
	public String getextTitle(){
		return this.extTitle;
	}
	public String desc(){
		return this.desc;
	}
}

/*
 * Holds pre_delay and post_delay for timers as strings rather than numbers. There is no conversion
 * or checking, and both are null until their setters run.
 */
package eu.cysatix.timote.conn.neutrino.data.timer;

public class Config {
private String pre_delay;
private String post_delay;

public String getPre_delay() {
return pre_delay;
}

public void setPre_delay(String pre_delay) {
this.pre_delay = pre_delay;
}

public String getPost_delay() {
return post_delay;
}

public void setPost_delay(String post_delay) {
this.post_delay = post_delay;
}
}

/*
 * Holds one slide for the image pager: a key and either a drawable resource id (local type) or a
 * source string (remote type). The constructor used sets the type, and the pager adapter switches
 * on that type to choose what Glide loads.
 */
package ralnetia.kr.alltourmap.AutoRolling;

public class AutoRollItem {
	public static final int TYPE_LOCAL = 1;
	public static final int TYPE_REMOTE = 0;
	private int type = -1;
	private String key = "";
	private int resourceId = -1;
	private StringBuffer source = new StringBuffer();
	
	public AutoRollItem(String key, int resourceId) {
		this.type = TYPE_LOCAL;
		this.key = key;
		this.resourceId = resourceId;
	}
	
	public AutoRollItem(String key, StringBuffer urlSource) {
		this.type = TYPE_REMOTE;
		this.key = key;
		this.source = urlSource;
	}
	
	public String getKey() {
		return key;
	}
	
	public int getType() {
		return type;
	}
	
	public int getResourceId() {
		return resourceId;
	}

	public StringBuffer getSource() {
		return source;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
}

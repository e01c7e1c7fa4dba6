/*
 * Holder for the server response's list of downloadable builds, filled and read through its setter
 * and getter.
 */
package tw.org.seldeno.component.wdat;

import java.util.List;

/**
 * 伺服器回應之套件清單
 *
 */
public class BuildList {
	
	/**
	 * 可下載的構建套件
	 */
	private List<Build> builds;
	
	public List<Build> getBuilds() {
		return builds;
	}
	public void setBuilds(List<Build> builds) {
		this.builds = builds;
	}

}

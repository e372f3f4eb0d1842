package unnamed;

import java.util.Vector;

public final class PathNode {
	public String name;
	private PathNode parent;
	public Vector children;
	
	public PathNode(String name, PathNode parent) {
		this.name = name;
		this.parent = parent;
	}
	
	/**
	 * Builds "a/b/name/" from the ancestors; the root's name is never included, so a direct child
	 * of the root gives "name/".
	 */
	public final String toString() {
		String path = this.name + "/";
		PathNode pathNode = this;
		// the root node's own name is left out of the path
		while ((pathNode = pathNode.parent) != null) {
			if (pathNode.parent != null) {
				path = pathNode.name + "/" + path;
			}
		}
		return path;
	}
	
}

/*
 * A node standing for one path segment below a Host ancestor. Full paths, URLs and locations are
 * built by walking parent links up to that Host. A segment removes itself from its parent once its
 * last child is removed.
 */
package com.xk72.charles.model;

import com.xk72.net.Location;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

public class Path extends ModelNode {
	private static final long serialVersionUID = 7188669661629736221L;
	
	private String pathName;
	
	public Path() {
	}
	
	public synchronized Path getPathByName(final String fileName) {
		if (children != null) {
			final Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				Object child = iterator.next();
				if (child instanceof Path) {
					Path pathNode = (Path)child;
					if (pathNode.getPathName().equals(fileName)) {
						return pathNode;
					}
				}
			}
		}
		return null;
	}
	
	public Host getHost() {
		Path path = this;
		while (!(path instanceof Host) && path != null) {
			path = (Path)path.getParent();
		}
		return (Host)path;
	}
	
	/**
	 * Prepends each segment and a slash until the Host is reached. For segments a then b, called
	 * on b, this gives "/a/b/", which always ends with a slash.
	 */
	public String getFullPathName() {
		StringBuffer bif = new StringBuffer();
		
		Path path = this;
		while (!(path instanceof Host) && path != null) {
			bif.insert(0, '/');
			bif.insert(0, path.getPathName());
			path = (Path)path.getParent();
		}
		bif.insert(0, '/');
		return bif.toString();
	}
	
	/**
	 * Emptying a segment removes it from its parent, whose own removeChild may prune further up.
	 */
	public boolean removeChild(ModelNode child) {
		boolean success = super.removeChild(child);
		if (success) {
			if (isEmpty())
				remove();
		}
		return success;
	}
	
	public String toString() {
		return pathName;
	}
	
	public String getPathName() {
		return pathName;
	}
	
	public void setPathName(String name) {
		pathName = name;
	}
	
	public URL toURL() throws MalformedURLException {
		final Host host = getHost();
		if (host != null) {
			final URL hostURL = host.toURL();
			if (hostURL != null) {
				return new URL(hostURL, getFullPathName());
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public Location toLocation() {
		final Host host = getHost();
		if (host != null) {
			return new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), getFullPathName() + "*");
		} else {
			return null;
		}
	}

}

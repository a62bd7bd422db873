/*
 * Plain holder describing one file entry: names, paths, icon and directory flag.
 */
package co.com.calneLor;

public class FileObject {

	public String ext;
	public String name; 
	public String path; 	
	public String gpath;  
	public int imagen;
	public boolean isDirectory;
}

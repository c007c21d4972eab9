package com.symbol.emdkwizard.actions;

import com.symbol.emdkwizard.util.WindowsFiles;
import com.symbol.emdkwizard.util.WindowsReqistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Import Menu Action class.
 */
public class ImportMenuAction implements IWorkbenchWindowActionDelegate
{
    private static final String VER_KEY      = "\"HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\EMDK for Android\"";
    private static final String VER_MAJOR = "VersionMajor";
    private static final String VER_MINOR = "VersionMinor";
    
    private final String SAMPLES_FOLDER = "%s\\EMDK for Android\\v%s.%s\\Samples";
    
	/**
	 * The action has been activated. The argument of the method represents the
	 * 'real' action sitting in the workbench UI.
	 * 
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(final IAction action)
	{
	    try
	    {
		    // If PUBLIC is unset, getenv returns null and the path starts with "null". That folder
		    // will not exist, so nothing is imported.
		    String userDir = System.getenv("PUBLIC");
            
		    String maj = WindowsReqistry.readDWord(VER_KEY, VER_MAJOR, "32");
		    String min = WindowsReqistry.readDWord(VER_KEY, VER_MINOR, "32");
	        
		    // For example, with PUBLIC "C:\Users\Public", major 3 and minor 1, this gives
		    // "C:\Users\Public\EMDK for Android\v3.1\Samples".
		    String samplesPath = String.format(SAMPLES_FOLDER, userDir, maj, min);
		    
	        File rootDir = new File(samplesPath);
	    	List<String> projectFiles = new ArrayList<String>();
	    	
	    	// When the folder is absent, the list stays empty and the action ends without any
	    	// message to the user.
	    	if(rootDir.exists())
	    		projectFiles = WindowsFiles.search(rootDir, ".project");
	    	
	    	for(int i=0; i<projectFiles.size(); i++) 
	        {    
	        	String projectFile = projectFiles.get(i);
	        	try
	        	{
	                //import the project into the workspace
	                IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(projectFile));
	                // The project is keyed by the name in its .project file, not by its folder. A
	                // workspace project with that name is reused.
	                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
	                
	                if(!project.exists())
	                {
	                    // loadProjectDescription sets the location to the folder holding the
	                    // .project file, so the sample stays where it is and is not copied.
	                    project.create(description, null);
	                }
	                
	                // Because of these checks, running the import again only reopens closed
	                // samples and creates no duplicates.
	                if(!project.isOpen())
	                {
	                    project.open(null);
	                }
	        	}
	        	catch(Exception e)
	        	{
	        		//skip this sample and continue with the next one.
	        		e.printStackTrace();
	        	}
	        }
	    }
	    catch(Exception e)
	    {
	        // Failures are only logged, and the user is told nothing.
	        e.printStackTrace();
	    }
	}

	/**
	 * Selection in the workbench has been changed. We can change the state of
	 * the 'real' action here if we want, but this can only happen after the
	 * delegate has been created.
	 * 
	 * @param action
	 *            The action proxy that handles presentation portion of the
	 *            action
	 * @param selection
	 *            The current selection, or null if not applicable.
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		/* We do not currently use selections */
	}

	/**
	 * We can use this method to dispose of any system resources we previously
	 * allocated.
	 * 
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose()
	{
		// All actions that use IWorkbenchWindowActionDelegate must implement a
		// dispose method
	}

	/**
	 * The window is not needed by this action.
	 * 
	 * @param window
	 *            The window that contains this workbench widget.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window)
	{
	}
}

/*
 * Keeps components in the order they were added and forwards pause, resume, save and restore calls
 * to each of them in that order. Nothing is ever removed, and a component added twice receives
 * every call twice.
 */
package se.drarezo.pager.ui.impl;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import se.drarezo.pager.ui.IPausableComponent;

public class PausableComponentContainer {

	private List<IPausableComponent> components = new ArrayList<IPausableComponent>();
	
	@Inject
    public PausableComponentContainer() {}
    
    public void addPausableComponent(IPausableComponent component){
    	this.components.add(component);
    }
    
    public void pause(){
    	for(IPausableComponent component: this.components){
    		component.onPause();
    	}
    }
    
    public void resume(){
    	for(IPausableComponent component: this.components){
    		component.onResume();
    	}
    }

    /**
     * Offers the arguments to each component in turn and stops at the first one for which the
     * callback returns true; e.g. if the second of three returns true, the third is never asked.
     * Returns false when none do, including when the list is empty.
     */
    public boolean useComponents(ComponentUser cb, Object[] arguments){
    	for(IPausableComponent component: this.components){
            if(cb.use(component, arguments))
            	return true;
    	}
    	return false;
    }

    public void saveState(Bundle out){
    	for(IPausableComponent component: this.components){
            component.onSaveState(out);
    	}
    }
    
    public interface ComponentUser{
    	public boolean use(IPausableComponent component, Object[] arguments);
    }
    
	public void restoreState(Bundle in) {
    	for(IPausableComponent component: this.components){
            component.onRestoreState(in);
    	}
	}
}

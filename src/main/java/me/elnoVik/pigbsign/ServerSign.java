/*
 * Turns signs into proxy server teleport signs. A "[bungee]" sign edit stores the sign's block,
 * world, name, address and port under a numeric ID in the plugin's sign configuration. A
 * right-click on a recognised sign sends the player to the named server over the BungeeCord plugin
 * channel. Breaking such a sign with a golden axe marks its ID as removed. Adding and removing
 * each find their ID with a repeating sync task that checks one ID per tick from 1 upward, so the
 * result arrives on a later tick than the event, and the counters and busy flags below are shared
 * between each handler and its task.
 */
package me.elnoVik.pigbsign;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class ServerSign implements Listener{

	
	/**
	 * Supplies the sign configuration, the file it is saved to, the message texts and the slots
	 * that hold the two task IDs.
	 */
	private pigbsign plugin;
	

	public ServerSign(pigbsign plugin){
		this.plugin = plugin;
	}
	

	
	/**
	 * Next ID the add scan checks; set back to 1 whenever an add scan ends, so each scan starts at
	 * ID 1.
	 */
	int signnumber = 1;
    /**
     * Next ID the remove scan checks; set to 1 when a scan starts and raised after every run of
     * the task, including the run that cancels it.
     */
    int signremove = 1;
    /**
     * True while no add scan runs; cleared when one starts and set again by the task when it ends,
     * so a second "[bungee]" sign placed meanwhile only gets the signgenau message.
     */
    boolean signaddal = true;
    /**
     * Same guard for the remove scan; while it is false, a further golden-axe break of a plugin
     * sign is cancelled with signrmau.
     */
    boolean signrmal = true;

	
	@EventHandler
  public void onSignChange(SignChangeEvent e){
  	Player p = e.getPlayer();
  	Location loc = e.getBlock().getLocation();
  	
  	if (e.getLine(0).toLowerCase().contains("[bungee]")){
  		if (p.hasPermission("pigbsign.serversign")){
  			if(signaddal == false){
        	p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.signgenau); 
  			}else{
        	
  		    signaddal = false;
        	p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.makesign);     		
            // Each of the five example lines is shown only when it isn't "?UNUSED?" in any case;
            // otherwise a single space is sent, so the player still gets five lines.
            if (plugin.examplesignline1.equalsIgnoreCase("?UNUSED?")){
            	p.sendMessage(" ");
            }else{
            	p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.examplesignline1);
			}
            if (plugin.examplesignline2.equalsIgnoreCase("?UNUSED?")){
            	p.sendMessage(" ");
            }else{
			    p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.examplesignline2);
            }
            if (plugin.examplesignline3.equalsIgnoreCase("?UNUSED?")){
            	p.sendMessage(" ");
            }else{
            	p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.examplesignline3);
            }
            if (plugin.examplesignline4.equalsIgnoreCase("?UNUSED?")){
            	p.sendMessage(" ");
            }else{
			    p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.examplesignline4);
            }
            if (plugin.examplesignline5.equalsIgnoreCase("?UNUSED?")){
            	p.sendMessage(" ");
            }else{
			    p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.examplesignline5);
            }

		    
            // Runs every tick with no delay; the task ID goes into plugin.stopadd so the task can
            // cancel itself once it finds a free ID or a duplicate.
            plugin.stopadd =  Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){		
			public void run() {
				    //compare and select sign
			    String signnumbercheck = Integer.toString(signnumber);
			    // Keys have the form "<ID>.loc.sign.<field>", e.g. "3.loc.sign.state" for ID 3; a
			    // missing coordinate reads as 0.
			    String checksign = plugin.cfgsign.getString(signnumbercheck + ".loc.sign.state");
			    int checksignx = plugin.cfgsign.getInt(signnumbercheck + ".loc.sign.X");
			    int checksigny = plugin.cfgsign.getInt(signnumbercheck + ".loc.sign.Y");
			    int checksignz = plugin.cfgsign.getInt(signnumbercheck + ".loc.sign.Z");
			    // A missing state means the ID was never used, and "removed" means its sign was
			    // broken with the golden axe; either way this ID is taken.
			    if (checksign == null || checksign.equalsIgnoreCase("removed")) {
			    	
			      // Cancelling first makes this run the last one, whether or not parsing or saving
			      // below succeeds.
			      plugin.getServer().getScheduler().cancelTask(plugin.stopadd);
		            try {
                    // Line 3 must hold a decimal integer. Anything else is reported with
                    // signcreateerror, and nothing is stored.
                    int port = Integer.parseInt(e.getLine(3));
				    plugin.cfgsign.set(Integer.toString(signnumber) + ".loc.sign.X", loc.getBlockX());
		            plugin.cfgsign.set(Integer.toString(signnumber) + ".loc.sign.Y", loc.getBlockY());
		            plugin.cfgsign.set(Integer.toString(signnumber) + ".loc.sign.Z", loc.getBlockZ()); 
		            plugin.cfgsign.set(Integer.toString(signnumber) + ".loc.sign.state", "ok"); 
                    plugin.cfgsign.set(Integer.toString(signnumber) + ".loc.sign.World", loc.getWorld().getName());
                    plugin.cfgsign.set(Integer.toString(signnumber) + ".loc.sign.name", e.getLine(1)); 
                    plugin.cfgsign.set(Integer.toString(signnumber) + ".loc.sign.bungeename", e.getLine(1));                 
		            plugin.cfgsign.set(Integer.toString(signnumber) + ".loc.sign.ip", e.getLine(2)); 
		            plugin.cfgsign.set(Integer.toString(signnumber) + ".loc.sign.port", port);  
		            // "§4§l" is the Minecraft code for dark red, bold text. The event has ended
		            // by now, so the lines are written to the sign itself.
		            if (e.getBlock().getState() instanceof Sign) {
		            Sign s = (Sign) e.getBlock().getState();
		            s.setLine(0, "§4§l█████████");
		            s.setLine(1, "§4§lPinging");
		            s.setLine(2, "§4§l...");
		            s.setLine(3, "§4§l█████████");
		            s.update();
		            }
		            	plugin.cfgsign.save(plugin.filesign);
		            	// "?ID?" in the configured text becomes "(ID=3)" for ID 3.
		            	String id = plugin.signgensuccess.replace("?ID?", "(ID=" +  Integer.toString(signnumber) + ")");
                        p.sendMessage(plugin.pluginprefix + plugin.textspacer + id);                                
		            } catch (IOException | NumberFormatException e1) {
		            	String id = plugin.signgenerror.replace("?ID?", "(ID=" +  Integer.toString(signnumber) + ")");
                        p.sendMessage(plugin.pluginprefix + plugin.textspacer + id);                                    	
			    	    e1.printStackTrace();
			    	}
		            // Runs after both success and failure, so the next "[bungee]" sign starts a
		            // fresh scan from ID 1.
		            signnumber = 1;
			        signaddal = true;
			      
			    } else {		    	
			    	 // A stored sign in the same world at the same block X, Y and Z stops the
			    	 // scan without writing anything.
			    	 if (checksignx == e.getBlock().getLocation().getBlockX() && checksigny == e.getBlock().getLocation().getBlockY() && checksignz == e.getBlock().getLocation().getBlockZ() && loc.getWorld().getName().equals(plugin.cfgsign.getString(signnumbercheck + ".loc.sign.World"))) {
			    			    		 
			    		    plugin.getServer().getScheduler().cancelTask(plugin.stopadd);  
			    		    
			    		   		
			    			String id = plugin.signexists.replace("?ID?", "(ID=" +  Integer.toString(signnumber) + ")"); 		
						    p.sendMessage(plugin.pluginprefix + plugin.textspacer +id);
						    signnumber = 1;
			                signaddal = true; 	    	 
			    			
			    			}else{
			    	    	
			    				// Neither free nor on this block, so the next tick checks the
			    				// following ID.
			    				signnumber = signnumber + 1;
			    				
			    				}
			    			}			    		
		   }},0L ,1L);
	  	  }  		
		}else {
			p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.noperm);
            } 
  	   
     }  	 	
  }
	
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
    	
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock().getState() instanceof Sign) {
        	Player p = e.getPlayer();
            Sign s = (Sign)e.getClickedBlock().getState();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            
        	if (s.getLine(0).equalsIgnoreCase(plugin.ofline0)){
        		String send = s.getLine(1);
        		String state = s.getLine(2);
                // When line 2 shows the offline text, the player gets a message and is not
                // connected, and every online player gets a sound and an effect at the sign.
                if(state.equalsIgnoreCase(plugin.serverofflinesign)) {
                	String serveroff = plugin.serveroffline.replace("?NAME?", send);
    				p.sendMessage(plugin.pluginprefix + plugin.textspacer + serveroff);
                	// For every online player, a sound and a block-break effect with the sign's
                	// material ID play at the sign's block corner, built from its block
                	// coordinates in the clicker's world.
                	for (Player pp : Bukkit.getOnlinePlayers()) {
                		double ex = s.getLocation().getBlockX();
                		double ey = s.getLocation().getBlockY();
                		double ez = s.getLocation().getBlockZ();
                		Location loc = new Location(p.getWorld(),ex,ey,ez);
                		pp.playSound(loc, Sound.ZOMBIE_WOODBREAK, 0.5F, 1.0F);
                		pp.playEffect(loc, Effect.STEP_SOUND, s.getTypeId());
                	}                
                	// Returning here means a server whose sign shows the offline text is never
                	// connected to.
                	return;            	
                }
                		try {
                			// The success message goes out before the request is written, so the
                			// player sees it even when writing fails and the error message
                			// follows.
                			String servertp = plugin.signtpsucess.replace("?NAME?", send);
		        		    p.sendMessage(plugin.pluginprefix + plugin.textspacer + servertp);
		        		    // The BungeeCord channel's "Connect" subchannel takes a server name,
		        		    // each part written as a length-prefixed UTF string; the proxy then
		        		    // moves the player to that server.
		        		    out.writeUTF("Connect");
		        		    out.writeUTF(send);
		        		    p.sendPluginMessage(pigbsign.getInstance(), "BungeeCord", b.toByteArray());
			       } catch (IOException ioe) {
			    	   String servertperr = plugin.signtperror.replace("?NAME?", send);
			    		p.sendMessage(plugin.pluginprefix + plugin.textspacer + servertperr);
			       		
			        	ioe.printStackTrace();
                        }     		
        	}else if (s.getLine(0).equalsIgnoreCase(plugin.oline0)){
        		String send = s.getLine(1);
        		String state = s.getLine(2);
                // Same steps as the ofline0 branch above.
                if(state.equalsIgnoreCase(plugin.serverofflinesign)) {
                	String serveroff = plugin.serveroffline.replace("?NAME?", send);
    				p.sendMessage(plugin.pluginprefix + plugin.textspacer + serveroff);
                	for (Player pp : Bukkit.getOnlinePlayers()) {
                		double ex = s.getLocation().getBlockX();
                		double ey = s.getLocation().getBlockY();
                		double ez = s.getLocation().getBlockZ();
                		Location loc = new Location(p.getWorld(),ex,ey,ez);
                		pp.playSound(loc, Sound.ZOMBIE_WOODBREAK, 0.5F, 1.0F);
                		pp.playEffect(loc, Effect.STEP_SOUND, s.getTypeId());
                	}                
                	return;            	
                }
        		try {
        			String servertp = plugin.signtpsucess.replace("?NAME?", send);
        		    p.sendMessage(plugin.pluginprefix + plugin.textspacer + servertp);
        		    out.writeUTF("Connect");
        		    out.writeUTF(send);
        		    p.sendPluginMessage(pigbsign.getInstance(), "BungeeCord", b.toByteArray());
                } catch (IOException ioe) {
                	String servertperr = plugin.signtperror.replace("?NAME?", send);
                    p.sendMessage(plugin.pluginprefix + plugin.textspacer + servertperr);
	                ioe.printStackTrace();
                }
            }            
        }
    }
   @EventHandler
   public void onBlockBreak(BlockBreakEvent e){
   	Player p = e.getPlayer();
    Location loc = e.getBlock().getLocation();
    // The block type is checked against the three sign materials before getState is cast to Sign.
    if(loc.getBlock().getWorld().getBlockAt(loc).getType() == Material.SIGN || loc.getBlock().getWorld().getBlockAt(loc).getType() == Material.SIGN_POST || loc.getBlock().getWorld().getBlockAt(loc).getType() == Material.WALL_SIGN){
    Sign s = (Sign)loc.getBlock().getState();
    
		  if (s.getLine(0).equalsIgnoreCase(plugin.ofline0)){			  
			  if (p.hasPermission("pigbsign.sign")){
			   	if(p.getItemInHand().getType().equals(Material.GOLD_AXE)) { 	
			  			    	
			       	if(signrmal == false){
			        	p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.signrmau); 
			        	   e.setCancelled(true);
			       	}else{
			        	
					    signrmal = false;
					    signremove = 1;       	
					    // This scans stored IDs from 1, one per tick, for an entry at this block's
					    // world and coordinates.
					    plugin.stopremove =  Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){		
						public void run() {
							    //compare and select sign
						    String signnumbercheck = Integer.toString(signremove);
						    String checksignstate = plugin.cfgsign.getString(signnumbercheck + ".loc.sign.state");
				            int checksignx = plugin.cfgsign.getInt(signnumbercheck + ".loc.sign.X");			         
						    int checksigny = plugin.cfgsign.getInt(signnumbercheck + ".loc.sign.Y");
						    int checksignz = plugin.cfgsign.getInt(signnumbercheck + ".loc.sign.Z");
						    //building location
						    int x = e.getBlock().getLocation().getBlockX();
						    int y = e.getBlock().getLocation().getBlockY();
						    int z = e.getBlock().getLocation().getBlockZ();
				            // An unused ID reads as X, Y and Z 0 with a null world, so it never
				            // matches here and falls to the null-state branch.
				            if (checksignx == e.getBlock().getLocation().getBlockX() && checksigny == e.getBlock().getLocation().getBlockY() && checksignz == e.getBlock().getLocation().getBlockZ() && loc.getWorld().getName().equals(plugin.cfgsign.getString(signnumbercheck + ".loc.sign.World"))){

						    	 			     
								    plugin.getServer().getScheduler().cancelTask(plugin.stopremove);
						    		// Only the state changes to "removed"; the other fields stay,
						    		// and a later add scan can reuse this ID.
						    		plugin.cfgsign.set(Integer.toString(signremove) + ".loc.sign.state", "removed");
		
						            try {
						            	plugin.cfgsign.save(plugin.filesign);
						            	String id = plugin.signrmsuccess.replace("?ID?",  "(ID=" + Integer.toString(signremove) + ")");
						            	p.sendMessage(plugin.pluginprefix + plugin.textspacer + id);
						            	                                
						            } catch (IOException e1) {	     	
						            	String id = plugin.signrmerror.replace("?ID?",  "(ID=" + Integer.toString(signremove) + ")");
						            	p.sendMessage(plugin.pluginprefix + plugin.textspacer + id);
					                           	
									    e1.printStackTrace();
									}
						            signrmal = true;
						          
						    } else if (checksignstate == null){
				            	
				            	// A missing state means the scan passed the last stored ID without
				            	// a match; the block's coordinates and that ID's stored ones are
				            	// printed to standard output, the scan ends and signrmerror is
				            	// sent.
				            	System.out.println("X (B|C)=(" + x +"|"+ checksignx + ")Y (B|C)=(" +y+"|" +checksigny+")"+"Z (B|C)=(" +z+"|" +checksignz+")");	
						    	plugin.getServer().getScheduler().cancelTask(plugin.stopremove);
   
	                            String id = plugin.signrmerror.replace("?ID?",  "(ID=" + Integer.toString(signremove) + ")");
	                            p.sendMessage(plugin.pluginprefix + plugin.textspacer + id);
		                           
	                            signrmal = true;
						     }					     			      
			                              // Also raised on the run that cancels the task; the next
			                              // scan sets it back to 1 before use.
			                              signremove = signremove + 1;
			                              
			                              }},0L ,1L);
								    // The sign breaks now, whatever the scan finds later; only its
								    // stored entry is marked.
								    e.setCancelled(false);						   		
						     }
			     
				     }else{   	
				    	 // Any item other than a golden axe keeps the sign in place.
				    	 p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.goldaxe);
                         e.setCancelled(true);
				     		}
				}else {

					p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.noperm);
		            e.setCancelled(true);
				}
		  }else if(s.getLine(0).equalsIgnoreCase(plugin.oline0)){		  
					  if (p.hasPermission("pigbsign.sign")){
					   	if(p.getItemInHand().getType().equals(Material.GOLD_AXE)) { 	
					  			    	
					       	if(signrmal == false){
					        	p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.signrmau); 
					        	   e.setCancelled(true);
					       	}else{
					        	
							    signrmal = false;
							    signremove = 1;       	
							    plugin.stopremove =  Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){		
								public void run() {
									    //compare and select sign
								    String signnumbercheck = Integer.toString(signremove);
								    String checksignstate = plugin.cfgsign.getString(signnumbercheck + ".loc.sign.state");
						            int checksignx = plugin.cfgsign.getInt(signnumbercheck + ".loc.sign.X");			         
								    int checksigny = plugin.cfgsign.getInt(signnumbercheck + ".loc.sign.Y");
								    int checksignz = plugin.cfgsign.getInt(signnumbercheck + ".loc.sign.Z");
								    //building location
								    int x = e.getBlock().getLocation().getBlockX();
								    int y = e.getBlock().getLocation().getBlockY();
								    int z = e.getBlock().getLocation().getBlockZ();
						            if (checksignx == e.getBlock().getLocation().getBlockX() && checksigny == e.getBlock().getLocation().getBlockY() && checksignz == e.getBlock().getLocation().getBlockZ() && loc.getWorld().getName().equals(plugin.cfgsign.getString(signnumbercheck + ".loc.sign.World"))){

								    	 			     
										    plugin.getServer().getScheduler().cancelTask(plugin.stopremove);
								    		plugin.cfgsign.set(Integer.toString(signremove) + ".loc.sign.state", "removed");
				
								            try {
								            	plugin.cfgsign.save(plugin.filesign);
								            	String id = plugin.signrmsuccess.replace("?ID?",  "(ID=" + Integer.toString(signremove) + ")");
								            	p.sendMessage(plugin.pluginprefix + plugin.textspacer + id);
								            	                                
								            } catch (IOException e1) {	     	
								            	String id = plugin.signrmerror.replace("?ID?",  "(ID=" + Integer.toString(signremove) + ")");
								            	p.sendMessage(plugin.pluginprefix + plugin.textspacer + id);
							                           	
											    e1.printStackTrace();
											}
								            signrmal = true;
								          
								    } else if (checksignstate == null){
						            	
						            	System.out.println("X (B|C)=(" + x +"|"+ checksignx + ")Y (B|C)=(" +y+"|" +checksigny+")"+"Z (B|C)=(" +z+"|" +checksignz+")");	
								    	plugin.getServer().getScheduler().cancelTask(plugin.stopremove);
                                        String id = plugin.signrmerror.replace("?ID?",  "(ID=" + Integer.toString(signremove) + ")");
		                                p.sendMessage(plugin.pluginprefix + plugin.textspacer + id);
		                           
		                                signrmal = true;
								     }					     			      
					                              signremove = signremove + 1;
					                              }},0L ,1L);
										    e.setCancelled(false);						   		
								     }
					     
						     }else{   	
						    	 p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.goldaxe);
                                 e.setCancelled(true);
						     		}
						}else {

							p.sendMessage(plugin.pluginprefix + plugin.textspacer + plugin.noperm);
				            e.setCancelled(true);
						}
		  }else{
			  
			  
			  e.setCancelled(false);
			  
		  }
    }
  }
}

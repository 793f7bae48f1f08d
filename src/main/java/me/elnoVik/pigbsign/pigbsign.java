/*
 * Keeps signs in the world showing the live status of other servers. Messages and sign text come
 * from config.yml, and sign entries come from sign.yml; both are loaded when the plugin object is
 * built. onEnable writes default settings on a first start, registers the listeners and the
 * BungeeCord channels, then starts the refresh loop. Each run of that asynchronous loop takes one
 * numbered sign entry, pings its stored address off the main thread, and hands the result to a
 * main-thread task that rewrites the sign. The shared counter number picks the next entry and
 * wraps back to 1 at the first missing number.
 */
package me.elnoVik.pigbsign;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.UnhandledException;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class pigbsign extends JavaPlugin implements Listener, PluginMessageListener {

	

	/**
	 * Key of the sign.yml entry the next refresh run handles. Entries are walked as 1, 2, 3 and so
	 * on, so the first missing number sends the walk back to 1.
	 */
	int number = 1;
	public int stop;
	public File filesign = new File("plugins/pigbsign", "sign.yml");
	/**
	 * Sign entries are read only from this in-memory configuration, which is loaded once when the
	 * plugin object is built.
	 */
	public FileConfiguration cfgsign = YamlConfiguration.loadConfiguration(filesign);
	
	public File filecfg = new File("plugins/pigbsign", "config.yml");
	public FileConfiguration cfg = YamlConfiguration.loadConfiguration(filecfg);
	public int stopremove;
	public int stopadd;
	
	/**
	 * These strings are copied out of cfg when the object is built, before onEnable runs, so on a
	 * first start with no config.yml they are all null.
	 */
	public String ofline0 = cfg.getString("offlinesignline1");
	
	public String ofline2 = cfg.getString("offlinesignline3");
	
	public String oline0 = cfg.getString("onlinesignline1");
	
	public String pluginprefix = cfg.getString("pluginprefix");
	public String textspacer = cfg.getString("symbolsbetweenprefixandmessage");
	public String makesign = cfg.getString("makesignmessage");
	public String examplesignline1 = cfg.getString("exampleline1");
	public String examplesignline2 = cfg.getString("exampleline2");
	public String examplesignline3 = cfg.getString("exampleline3");
	public String examplesignline4 = cfg.getString("exampleline4");
	public String examplesignline5 = cfg.getString("exampleline5");
	public String signgenerror = cfg.getString("signcreateerror");
	public String signgensuccess = cfg.getString("signcreatsuccess");
	public String signgenau = cfg.getString("signcreatalreadyinuse");
	public String noperm = cfg.getString("nopermission");
	public String serveroffline = cfg.getString("serverofflinemessage");
	public String serverofflinesign = cfg.getString("serverofflinesign");
	public String signtpsucess = cfg.getString("serverteleportsuccess");
	public String signtperror = cfg.getString("serverteleporterror");
	public String signrmerror = cfg.getString("signremoveerror");
	public String signrmsuccess = cfg.getString("signremovesuccess");
	public String signrmau = cfg.getString("signremovealreadyinuse");
	public String goldaxe = cfg.getString("usegoldaxe");
	public String signexists = cfg.getString("signisalreadyexisting");
	
	public static pigbsign instance;
	
	public pigbsign()
	{
		// getInstance returns whichever plugin object was constructed last.
		instance = this;
	}
	
	public static pigbsign getInstance()
	{
		return instance;
	}
	@Override
	public void onEnable() {
		
		// A missing pluginprefix is taken to mean the config has never been written, so every
		// default is set and saved in one go.
		if (pluginprefix == null) {
			
			
			
			
			cfg.set("pluginprefix", "[pigbsign]");
			cfg.set("offlinesignline1", "[server]");
			cfg.set("offlinesignline3", "§4§lOFFLINE");
			cfg.set("onlinesignline1", "[server]");
			cfg.set("pluginprefix", "[pigbsign]");
			cfg.set("symbolsbetweenprefixandmessage", ">>");
			cfg.set("makesignmessage", "Making Sign please wait....");
			cfg.set("exampleline1", "[Example]");
			cfg.set("exampleline2", "bungeename:");
			cfg.set("exampleline3", "ip:127.0.0.1");
			cfg.set("exampleline4", "port:25565");
			cfg.set("exampleline5", "?UNUSED?");
			
			cfg.set("signcreateerror", "Could not generate Sign ?ID?");
			cfg.set("signcreatsuccess", "Successful generate Sign ?ID?");
			cfg.set("signcreatalreadyinuse", "A Sign is actuelly generated");
			cfg.set("nopermission", "§cYOU NOT HAVE THE PERMISSION");
			
			cfg.set("serverofflinemessage", "The Server ?NAME? is Offline");
			cfg.set("serverofflinesign", "§4§lOFFLINE");
			
			cfg.set("serverteleportsuccess", "Teleport to ?NAME?");
			cfg.set("serverteleporterror", "Could not teleport to ?NAME?");
			
			cfg.set("signremoveerror", "Could not remove Sign ?ID?");
			cfg.set("signremovesuccess", "Successful removed Sign ?ID?");
			cfg.set("signremovealreadyinuse", "Successful remove is in use");
			cfg.set("usegoldaxe", "Please use a Gold Axe");
			cfg.set("signisalreadyexisting","The Sign at this Location is already created ?ID?");
			
			
			try {
				cfg.save(filecfg);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The string fields were already read, so the saved defaults only take effect after
			// the console runs rl 40 ticks later and the plugin is loaded again.
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run() {

					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "rl");

				}
			}, 40L);
			
		}
	
		
		System.out.println("[pigbsign]Started!");
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginManager().registerEvents(new ServerSign(this), this);
		getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		// The channel is registered both ways, so this plugin can send on it and
		// onPluginMessageReceived receives its replies.
		getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", this);
		
		registerEvents();
		registerCommands();
		
		updateSignv2();
	}
	
	
	private void registerCommands() {
		
		
		
	}


	private void registerEvents() {

		new ServerSign(this);
		
		
	}


	@Override
	public void onPluginMessageReceived(String channel, Player player,
			byte[] message) {
	        // Only BungeeCord messages are read, and their first field is a UTF string naming the
	        // subchannel.
	        if (!channel.equals("BungeeCord")) {
	            return;
	        }
	        ByteArrayDataInput in = ByteStreams.newDataInput(message);
	        String subchannel = in.readUTF();
	        if (subchannel.equals("SomeSubChannel")) {
	    }	
	    
	}
	public void updateSignv2()
	{
		// This starts after 100 ticks. Each run refreshes only one numbered entry and then moves
		// number on, so the signs are updated in turn. A run that starts while another is still
		// pinging does nothing.
		Bukkit.getScheduler().runTaskTimerAsynchronously(this, new Runnable() {
			  // A ping can block, so asynchronous runs may overlap. Only the run that flips this
			  // flag from false to true does any work.
			  final AtomicBoolean running = new AtomicBoolean();
			  @Override
			public void run() {

					if (!running.compareAndSet(false, true)) {
						return;
					}
					try
					{

					
					
						// numbers and the coordinates below are locals captured by the main-thread
						// task, so that task still targets this entry after number has moved on.
						String numbers = Integer.toString(number);
	    				
	    				String checksign = cfgsign.getString(numbers+".loc.sign.state");
	    				
	    				
	    				// A missing coordinate or port is read as 0.
	    				int x = cfgsign.getInt(numbers+".loc.sign.X");
	    				int y = cfgsign.getInt(numbers+".loc.sign.Y");
	    				int z = cfgsign.getInt(numbers+".loc.sign.Z");
	    				
	    				String ip = cfgsign.getString(numbers+".loc.sign.ip");
	    				int port = cfgsign.getInt(numbers+".loc.sign.port");
	    				
	    				String name = cfgsign.getString(numbers+".loc.sign.name");
	    				
	    				// Example: with entries 1 to 3 present, the run with number 4 finds no
	    				// state and sets number to 1. Nothing is refreshed in that run, and the
	    				// next run handles entry 1.
	    				if(checksign==null)
	    				{
	    					number=1;
	    				}
	    				else
	    				{
	    					// Entries marked removed, in any letter case, are skipped but keep
	    					// their number, so later entries are still reached.
	    					if(!checksign.equalsIgnoreCase("removed"))
	    					{
	    						ServerPing serverping = new ServerPing(ip, port); 
	    						// A one-element result is treated as offline. Otherwise the
	    						// elements are read as motd, online count and maximum count.
	    						String[] server = serverping.ping();
	    						// Blocks may only be read and changed on the main thread, so the sign is
	    						// updated there once the ping has returned.
	    						Bukkit.getScheduler().runTask(pigbsign.this, new Runnable() {
	    						@Override
	    						public void run() {
	    						World w = Bukkit.getWorld(cfgsign.getString(numbers+".loc.sign.World"));
	    						Location loc = new Location(w, x, y, z);
	    					// Only these three block types in a loaded world are refreshed. Any
	    					// other block at the location is left alone, and number still advances.
	    					if(w != null && (loc.getBlock().getWorld().getBlockAt(loc).getType() == Material.SIGN || loc.getBlock().getWorld().getBlockAt(loc).getType() == Material.SIGN_POST || loc.getBlock().getWorld().getBlockAt(loc).getType() == Material.WALL_SIGN))
	    		        		{
	    						
	    						Sign s = (Sign) loc.getBlock().getState();
	    						
	    						
	    		        		
	    						
	    						
	    						
	    						
	    						// On an offline result, the fourth line shows a dash placeholder
	    						// instead of player counts.
	    						if(server.length==1)
	    		        		{
	    		        			s.setLine(0, ofline0);
	    		        			s.setLine(1, name);
	    		        			s.setLine(2, ofline2);
	    		        			
	    		        			s.setLine(3, "§4- §8/§4 -");

	    		        			
	    		        		}
	    		        		else
	    		        		{
	    		        			String motd = server[0];
	    		        			
	    		        			// The counts arrive as strings and are parsed here on the main
	    		        			// thread.
	    		        			int on = Integer.valueOf(server[1]);
	    		        			
	    		        			int max = Integer.valueOf(server[2]);
	    		        			
	    		        			s.setLine(3, on + " / " + max);
	    		        			
	    		        		
	    		        			
	    		        			s.setLine(0, oline0);
	    		        			
	    		        			s.setLine(1 , name);
	    		        		
	    		        			s.setLine(2, motd);
	    		        			// Example: the result {"Lobby","5","20"} gives a fourth line
	    		        			// of "§05§8/§020", which displays as 5/20 with colour codes.
	    		        			s.setLine(3, "§0" + on + "§8/§0" + max);
	    		        			
	    		        		}
	    								
	    		        				//Update Sign
	    						s.update();
	    		        			
	    		        		}
	    					
	    					
	    						}});
	    						// number advances right after the task is scheduled, not after the
	    						// sign is written. The task relies on its captured values instead.
	    						number++;
	    					}
	    					else
	    					{
	    						number++;
	    					}
	    				
	    					}
	    				
					}catch(NullPointerException | IllegalStateException ex)
					{
						
					}
					
					catch(UnhandledException ex)
					{
						
					}
					finally
					{
						// NullPointerException, IllegalStateException and UnhandledException
						// thrown on this thread are dropped. If one is thrown before number
						// advances, the same entry is tried on the next run. Clearing the flag
						// here matters: if an exception left it set, every later run would return
						// at the guard.
						running.set(false);
					}

		
				
				
			    
	
		  }}, 100L, 0L);
	}

}

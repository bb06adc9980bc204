/*
 * Saves a parkour course together with the blocks inside its marked area to a file, and reads such
 * files back. export puts the two corner points in order, records each block's data value and
 * material name, and serializes the course to bytes. It then serializes a map holding those bytes
 * and the block map, and writes it Base64-encoded to Exports/<course name>.expoInfo. Import
 * reverses both steps through ImportStream, which accepts only the listed classes. It returns a
 * Return holding the course, the block map and the ordered corners.
 */
package org.Pelbezo.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Resource.PLocation;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Core.Resource.Reward;
import org.BrateDex.Core.Resource.SkullWall;
import org.apache.commons.io.FileUtils;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class Exporter {
	
	public static final boolean export(Parkour course,Player p){
		HashMap<String,Object> set=course.getSettings();
		if(set.containsKey("AREA-P1")&&set.containsKey("AREA-P2")){
			if(set.get("AREA-P1")!=null&&set.get("AREA-P2")!=null){
				PLocation a=(PLocation)course.getSettings().get("AREA-P1");
				PLocation b=(PLocation)course.getSettings().get("AREA-P2");
				// Orders the corners per axis into a minimum and a maximum point, taking the world
				// from P1. For example, P1 (10,70,-5) and P2 (4,64,3) become (4,64,-5) and
				// (10,70,3).
				PLocation a1= new PLocation(new Location(a.getLocation().getWorld(), Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()), Math.min(a.getBlockZ(), b.getBlockZ())));
				PLocation b1= new PLocation(new Location(a.getLocation().getWorld(), Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ())));
				a=a1;
				b=b1;
				HashMap<String,Object> exportinfo=new HashMap<String,Object>();
				HashMap<String,Object> blockinfo=new HashMap<String,Object>();
				// All three bounds are inclusive, so the box above gives 7*7*9 = 441 block
				// entries.
				for(int x=a.getBlockX();x<=b.getBlockX();x++){
					for(int y=a.getBlockY();y<=b.getBlockY();y++){
						for(int z=a.getBlockZ();z<=b.getBlockZ();z++){
							Block block=(new Location(a.getLocation().getWorld(),x,y,z)).getBlock();
							HashMap<String,Object> data=new HashMap<String,Object>();
							data.put("damage",block.getData());
							data.put("material", block.getType().name());
							// Keys look like world-4-64--5, and a negative coordinate adds a
							// second dash.
							String s="%s-%d-%d-%d";
							blockinfo.put(String.format(s, a.getLocation().getWorld().getName(),x,y,z), data);
						}}}
				ByteArrayOutputStream coursedata=new ByteArrayOutputStream();
				try {
					// The flag is set only while writeObject runs and is reset in finally, so the
					// in-memory course ends with false whether serialization succeeds or fails.
					course.isImported=true;
					ObjectOutputStream converter=new ObjectOutputStream(coursedata);
					converter.writeObject(course);
					converter.close();
				} catch(NotSerializableException ex){
					p.sendMessage(Core.prefix+"Please reload and try again.");
					return false;
				}
				catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}finally{
					course.isImported=false;
				}
				exportinfo.put("courseInfo",coursedata.toByteArray());
				exportinfo.put("blockInfo", blockinfo);
				try {
					// A failure to create the directory is only logged, and the file write below
					// is still attempted.
					File f= new File(Core.getMainPath()+File.separator+"Exports");
					if(!f.exists()){
						f.mkdirs();
					}
				}catch(Exception ex){ex.printStackTrace();}
				try {
					File f=new File(Core.getMainPath()+File.separator+"Exports"+File.separator+course.getName()+".expoInfo");
					ByteArrayOutputStream encodeStream=new ByteArrayOutputStream();
					ObjectOutput out=new ObjectOutputStream(encodeStream);
					out.writeObject(exportinfo);
					out.close();
					FileOutputStream fout=new FileOutputStream(f);
					// The file holds Base64 text of the serialized outer map, not raw serialized
					// bytes.
					fout.write(Base64.getEncoder().encode(encodeStream.toByteArray()));
					fout.close();
					return true;
				}catch(NotSerializableException ex){
					p.sendMessage(Core.prefix+"Please reload and try again.");
					return false;
					
				}
				catch(Exception ex){
					ex.printStackTrace();
					return false;
				}
				
			}
			else{
				p.sendMessage(Core.prefix+Core.messages.get("EXPORT_2POINTS"));
			}
		}
		else{	
			p.sendMessage(Core.prefix+Core.messages.get("EXPORT_2POINTS"));
		}
		// Reached only when either area point is missing or null, after the player has been told
		// that two points are needed.
		return false;
	}
	
	/**
	 * The classes an export holds (the maps, block data and course that export writes); an import
	 * refuses any other class in the file.
	 */
	private static final List<String> exportClasses=Arrays.asList("java.util.HashMap","java.util.ArrayList","java.lang.Number","java.lang.Integer","java.lang.Long","java.lang.Short","java.lang.Byte","java.lang.Boolean","java.lang.Enum","[B","[Ljava.lang.Object;","[[Ljava.lang.Object;",
			Parkour.class.getName(),PLocation.class.getName(),Reward.class.getName(),Reward.RewardType.class.getName(),SkullWall.class.getName());
	private static class ImportStream extends ObjectInputStream{
		public ImportStream(InputStream in) throws IOException{
			super(in);
		}
		/**
		 * Called for each class descriptor before its class is loaded. A name outside
		 * exportClasses throws InvalidClassException, which aborts the current readObject.
		 */
		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
			if(!exportClasses.contains(desc.getName()))
				throw new InvalidClassException(desc.getName(),"not a class of an export");
			return super.resolveClass(desc);
		}
	}

	@SuppressWarnings("unchecked")
	public static final Return Import(File course){
		try {
			ByteArrayInputStream bain=new ByteArrayInputStream(Base64.getDecoder().decode(FileUtils.readFileToByteArray(course)));
			ObjectInputStream in=new ImportStream(bain);
			HashMap<String,Object> expoinfo=(HashMap<String,Object>)in.readObject();
			HashMap<String,Object> blockData=(HashMap<String,Object>)expoinfo.get("blockInfo");
			// The course was serialized separately from the outer map, so its bytes need a second
			// ImportStream with the same class check.
			byte[] courseData=(byte[]) expoinfo.get("courseInfo");
			ByteArrayInputStream bais=new ByteArrayInputStream(courseData);
			ObjectInputStream courseIn = new ImportStream(bais);
			Parkour c=(Parkour)courseIn.readObject();
			courseIn.close();
			bais.close();
			in.close();
			return new Return(c,blockData);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	public static class Return{
		private final Parkour c;
		private final HashMap<String, Object> blockinfo;
		private final PLocation a;
		private final PLocation b;
		/**
		 * The course settings must hold both AREA-P1 and AREA-P2, or this throws. The corners are
		 * put in order the same way export does it.
		 */
		public Return(Parkour c,HashMap<String,Object> blocks){
			this.c=c;
			this.blockinfo=blocks;
			PLocation a=(PLocation)c.getSettings().get("AREA-P1");
			PLocation b=(PLocation)c.getSettings().get("AREA-P2");
			this.a=new PLocation(new Location(a.getLocation().getWorld(), Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()), Math.min(a.getBlockZ(), b.getBlockZ())));
			this.b=new PLocation(new Location(a.getLocation().getWorld(), Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ())));
			
		}
		public final HashMap<String,Object> getBlocks(){
			return this.blockinfo;
		}
		public final Parkour getCourse(){
			return this.c;
		}
		/**
		 * getPos1 is the minimum corner and getPos2 the maximum corner of the area.
		 */
		public final Location getPos1(){
			return this.a.getLocation();
		}
		public final Location getPos2(){
			return this.b.getLocation();
		}

	}
}

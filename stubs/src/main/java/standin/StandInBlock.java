// Stand-in for a Bukkit server's block, which can't be had here: it holds a type and, for a sign,
// four lines. Not a game server's block.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

public class StandInBlock implements Block {

	private final Location location;
	Material type = Material.AIR;
	String[] lines = {"", "", "", ""};

	StandInBlock(Location location) {
		this.location = location;
	}

	@Override
	public Material getType() {
		return type;
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public BlockState getState() {
		return type == Material.SIGN_POST || type == Material.WALL_SIGN ? new SignState() : new State();
	}

	/**
	 * What the console's look prints: the material and, for a sign, its four lines.
	 */
	public String look() {
		return getState() instanceof Sign ? type + " " + String.join("|", lines) : type.toString();
	}

	/**
	 * A snapshot of the block. update() fails once the block has become another type.
	 */
	class State implements BlockState {

		final Material snapshotType = type;

		@Override
		public Location getLocation() {
			return location;
		}

		@Override
		public int getTypeId() {
			return snapshotType.getId();
		}

		@Override
		public boolean update() {
			return type == snapshotType;
		}
	}

	class SignState extends State implements Sign {

		final String[] snapshotLines = lines.clone();

		@Override
		public String getLine(int index) {
			return snapshotLines[index];
		}

		@Override
		public void setLine(int index, String line) {
			snapshotLines[index] = line;
		}

		@Override
		public boolean update() {
			if (!super.update()) {
				return false;
			}
			lines = snapshotLines.clone();
			return true;
		}
	}
}

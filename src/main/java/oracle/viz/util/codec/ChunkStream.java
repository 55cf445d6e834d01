package oracle.viz.util.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Collects the data of one PNG chunk; writeToStream writes it as the PNG format lays a chunk
 * out: data length, the four type letters, the data, and a CRC-32 over type and data.
 */
class ChunkStream extends DataOutputStream {
	// Chunk type, e.g. "IHDR"
	private String type;
	// Chunk data written so far
	private ByteArrayOutputStream data;

	public ChunkStream(String type) {
		this(type, new ByteArrayOutputStream());
	}

	/**
	 * The same buffer goes to the superclass and is kept here, so writeToStream sees every byte
	 * written through this stream.
	 */
	private ChunkStream(String type, ByteArrayOutputStream data) {
		super(data);
		this.type = type;
		this.data = data;
	}

	/**
	 * Writes the whole chunk to the given stream.
	 */
	public void writeToStream(DataOutputStream output) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		byte[] bytes = data.toByteArray();
		CRC32 crc = new CRC32();
		// As PNG requires, the CRC covers the type and the data, not the length.
		crc.update(typeBytes);
		crc.update(bytes);

		output.writeInt(bytes.length);
		output.write(typeBytes);
		output.write(bytes);
		// getValue returns the unsigned CRC as a long; the cast keeps its low 32 bits for
		// writeInt.
		output.writeInt((int) crc.getValue());
	}
}

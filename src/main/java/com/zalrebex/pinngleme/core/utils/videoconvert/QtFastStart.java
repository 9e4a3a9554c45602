package com.zalrebex.pinngleme.core.utils.videoconvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Moves the "moov" atom of an MP4 before its "mdat" atom, so a player can start the video while it
 * downloads. The chunk offsets inside moov (stco/co64) are shifted by moov's size.
 */
public class QtFastStart {

    public static class MalformedFileException extends Exception {
        MalformedFileException(String message) {
            super(message);
        }
    }

    public static class UnsupportedFileException extends Exception {
        UnsupportedFileException(String message) {
            super(message);
        }
    }

    /**
     * Writes the fast-start copy of in to out; a file whose moov already comes first is copied as
     * it is.
     */
    public static void fastStart(File in, File out) throws IOException, MalformedFileException, UnsupportedFileException {
        try (FileChannel input = new FileInputStream(in).getChannel(); FileChannel output = new FileOutputStream(out).getChannel()) {
            long position = 0;
            long moovStart = -1;
            long moovSize = 0;
            long mdatStart = -1;
            long size = input.size();
            ByteBuffer header = ByteBuffer.allocate(16);
            while (position < size) {
                header.clear();
                header.limit(8);
                input.read(header, position);
                header.flip();
                if (header.remaining() < 8) {
                    throw new MalformedFileException("truncated atom header");
                }
                long atomSize = header.getInt() & 0xFFFFFFFFL;
                String type = fourCC(header.getInt());
                if (atomSize == 1) {
                    header.clear();
                    header.limit(8);
                    input.read(header, position + 8);
                    header.flip();
                    atomSize = header.getLong();
                } else if (atomSize == 0) {
                    atomSize = size - position;
                }
                if (atomSize < 8) {
                    throw new MalformedFileException("bad atom size " + atomSize);
                }
                if ("moov".equals(type)) {
                    moovStart = position;
                    moovSize = atomSize;
                } else if ("mdat".equals(type) && mdatStart < 0) {
                    mdatStart = position;
                }
                position += atomSize;
            }
            if (moovStart < 0) {
                throw new MalformedFileException("no moov atom");
            }
            if (moovSize > Integer.MAX_VALUE) {
                throw new UnsupportedFileException("moov atom too large");
            }
            if (mdatStart < 0 || moovStart < mdatStart) {
                input.transferTo(0, size, output);
                return;
            }
            ByteBuffer moov = ByteBuffer.allocate((int) moovSize);
            input.read(moov, moovStart);
            moov.flip();
            shiftChunkOffsets(moov, 8, (int) moovSize, moovSize);
            moov.rewind();
            input.transferTo(0, mdatStart, output);
            output.write(moov);
            input.transferTo(mdatStart, moovStart - mdatStart, output);
            input.transferTo(moovStart + moovSize, size - moovStart - moovSize, output);
        }
    }

    /**
     * Walks the atoms in [start, end) of moov, adding shift to every stco/co64 entry.
     */
    private static void shiftChunkOffsets(ByteBuffer moov, int start, int end, long shift) throws UnsupportedFileException {
        int position = start;
        while (position + 8 <= end) {
            int atomSize = moov.getInt(position);
            String type = fourCC(moov.getInt(position + 4));
            if (atomSize < 8 || position + atomSize > end) {
                throw new UnsupportedFileException("unsupported atom layout in moov");
            }
            switch (type) {
                case "trak":
                case "mdia":
                case "minf":
                case "stbl":
                    shiftChunkOffsets(moov, position + 8, position + atomSize, shift);
                    break;
                case "stco": {
                    int count = moov.getInt(position + 12);
                    for (int i = 0; i < count; i++) {
                        int entry = position + 16 + i * 4;
                        long offset = (moov.getInt(entry) & 0xFFFFFFFFL) + shift;
                        if (offset > 0xFFFFFFFFL) {
                            throw new UnsupportedFileException("stco offset overflow");
                        }
                        moov.putInt(entry, (int) offset);
                    }
                    break;
                }
                case "co64": {
                    int count = moov.getInt(position + 12);
                    for (int i = 0; i < count; i++) {
                        int entry = position + 16 + i * 8;
                        moov.putLong(entry, moov.getLong(entry) + shift);
                    }
                    break;
                }
                default:
                    break;
            }
            position += atomSize;
        }
    }

    private static String fourCC(int value) {
        return new String(new char[]{(char) ((value >> 24) & 0xFF), (char) ((value >> 16) & 0xFF), (char) ((value >> 8) & 0xFF), (char) (value & 0xFF)});
    }
}

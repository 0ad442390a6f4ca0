/*
 * Swaps byte order unconditionally, whatever the host order is. Because reversing the bytes twice
 * restores the value, the network-to-host methods simply call the host-to-network ones.
 */
package net.ixbevel;

class EndianTransfer {
	
    public int NTOHL(int nLong) {
    	
    	return HTONL(nLong);
    }

    public short NTOHS(short nShort) {
    	
    	return HTONS(nShort);
    }
    
    public int HTONL(int nLong) {
    	
        // Reverses all four bytes, so 0x12345678 becomes 0x78563412; the left shift by 24 moves
        // the lowest byte to the top and drops the rest.
        int nResult = (nLong << 24);
        
        nResult |= ((nLong) & 0x0000FF00) << 8;
        // The mask matters because >> sign-extends: 0x80000000 >> 24 gives 0xFFFFFF80, and the
        // mask keeps only 0x80.
        nResult |= ((nLong) >> 24) & 0x000000FF;
        nResult |= ((nLong) & 0x00FF0000) >> 8;
        
        return nResult;
    }

    public short HTONS(short nShort) {
    	
        // The short is widened with its sign, so the mask after >> 8 is needed; for example 0x1234
        // becomes 0x3412.
        return (short)((((nShort) & 0x00FF) << 8) | ((nShort) >> 8 & 0x00FF));
    }
}

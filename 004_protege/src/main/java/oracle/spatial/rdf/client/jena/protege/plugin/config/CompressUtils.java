package oracle.spatial.rdf.client.jena.protege.plugin.config;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

/******************************************************************************************************
|  Class which deals with streams that could be in compress format
|
******************************************************************************************************/
public class CompressUtils {
    /**
     * The two leading bytes of a GZIP stream.
     */
    private final byte[] m_magic                = new byte[] { (byte) 0x1f, (byte) 0x8b };
    private final AgnesDebugUtils m_logger      = AgnesDebugUtils.getInstance();

    /**
      *  Constructor
      */
    public CompressUtils(  )
    {
    }

    /**
     * Returns an InputStream object based on the input source.
     * @param file file object to read
     * @return InputStream Returns an InputStream object based on the input source.
     * @throws IOException exception if file is not found
     */
   public InputStream getInputStream( File file ) throws IOException
   {
        String szMethod = "getInputStream()";
        boolean bFound  = false;

        m_logger.log(szMethod, "Started");
        String szFileName = file.getName();
        String szExtension = "";
        // A name without a dot gets "None", which matches none of the extensions below. For
        // "data.tar.gz" the extension is "gz".
        int iLastIndexOf = szFileName.lastIndexOf(".");
        if(iLastIndexOf == -1)
            szExtension = "None";
        else
            szExtension = szFileName.substring(iLastIndexOf+1);

        InputStream in = new FileInputStream( file.getAbsolutePath() );

        //  Ordering 1 code, check if the stream has a magic number that indicates the type
        try
        {
            // mark and reset are needed to look at the header without consuming it, and
            // FileInputStream does not support them.
            if ( !in.markSupported() )
            {
                in = new BufferedInputStream( in, 1024 );
            }
            // The mark limit covers exactly the header bytes read before reset.
            in.mark( m_magic.length );

            final byte[] baHeader = new byte[ m_magic.length ];

            // The buffer starts as zeros, so a file shorter than two bytes never matches the GZIP
            // header.
            in.read( baHeader );
            in.reset();

            boolean bSame = true;
            for ( int idx = 0; idx < m_magic.length; ++idx )
            {
                if ( m_magic[ idx ] != baHeader[ idx ] )
                {
                    bSame = false;
                    break;
                }
            }
            if(bSame)
            {
                m_logger.log(szMethod, "Stream is a GZIP stream");
                in = new GZIPInputStream( in );
                bFound = true;
            }
        }
        catch(Exception ex)
        {
            // On any failure, reading starts again from a new raw stream at the beginning of the
            // file.
            m_logger.warn(szExtension, ex);
            in.close();
            in = new FileInputStream( file.getAbsolutePath() );
        }

        //  Ordering 2 code, it has checked for a magic number now use the extention info to drive
        if(!bFound)
        {
            // The ZIP branch reads the first entry into memory. If that fails, the raw file stream
            // is used instead.
            if("zip".equalsIgnoreCase(szExtension))
            {
                in = convertZip(new ZipInputStream( in ));
                if(in  == null)
                {
                    in = new FileInputStream( file.getAbsolutePath() );
                }
                else
                    m_logger.log(szMethod, "Stream is a ZIP stream");
            }
            else if("gz".equalsIgnoreCase(szExtension))
            {
                    // A ".gz" file that fails the header check reaches here. GZIPInputStream then
                    // throws an IOException, which goes to the caller.
                    m_logger.log(szMethod, "Stream is a GZIP stream");
                    in = new GZIPInputStream( in );
            }
            else if("bz2".equalsIgnoreCase(szExtension))
            {
                m_logger.log(szMethod, "Stream is a BZIP2 stream");
            }
        }

        m_logger.log(szMethod, "Finished");
        return in;
   }

    /**
     * Uncompresses ZIP file, to InputStream.
     *
     * @param in  ZIP input stream
     * @return input stream, null if an exception is thrown
     */
    private InputStream convertZip( ZipInputStream in  )
    {
        // Returns the decompressed first entry. A ZIP file with no entries gives an empty stream.
        String szMethod = "convertZip()";
        m_logger.log(szMethod, "Started");
        InputStream is = null;

        try
        {
            ZipEntry ze = in .getNextEntry();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int iSize;
            // only the first entry is decompressed
            while(ze != null)
            {
                m_logger.log(szMethod, "Decompressing file: " + ze.getName());
                // read returns -1 at the end of the current entry, which ends the copy.
                while ((iSize = in .read(buffer)) > 0)
                {
                    out.write(buffer, 0, iSize);
                }
                // Setting the entry to null stops the outer loop after the first entry.
                ze = null;
            }
            is = new ByteArrayInputStream(out.toByteArray());
        }
        catch(Exception ex)
        {
            m_logger.warn(szMethod, ex);
            is = null;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException ex)
            {
                m_logger.warn(szMethod, ex);
            }
            m_logger.log(szMethod, "Finished");
        }
        return is;
    }
}

/*
 * Represents a SPHINCS-256 public key built from an X.509 SubjectPublicKeyInfo, keeping only the
 * tree digest identifier and the raw key bytes. Equality, hashing and re-encoding all derive from
 * those two values, so two keys decoded from equal structures compare equal.
 */
package unnamed;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pqc.asn1.PQCObjectIdentifiers;
import org.bouncycastle.pqc.asn1.SPHINCS256KeyParams;
import org.bouncycastle.pqc.crypto.sphincs.SPHINCSPublicKeyParameters;
import org.bouncycastle.util.Arrays;

public class SphincsPublicKey
    implements PublicKey, Key
{
    private final ASN1ObjectIdentifier treeDigest;
    private final SPHINCSPublicKeyParameters publicKey;

    public SphincsPublicKey(SubjectPublicKeyInfo keyInfo)
    {
        // The algorithm parameters must parse as SPHINCS256KeyParams; only the tree digest's
        // identifier is kept.
        this.treeDigest = SPHINCS256KeyParams.getInstance(keyInfo.getAlgorithm().getParameters()).getTreeDigest().getAlgorithm();
        this.publicKey = new SPHINCSPublicKeyParameters(keyInfo.getPublicKeyData().getOctets());
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o instanceof SphincsPublicKey)
        {
            SphincsPublicKey k = (SphincsPublicKey)o;

            // Compares key bytes by content, matching the array hash used in hashCode.
            return treeDigest.equals(k.treeDigest)
                && Arrays.areEqual(publicKey.getKeyData(), k.publicKey.getKeyData());
        }

        return false;
    }

    @Override
    public final String getAlgorithm()
    {
        return "SPHINCS-256";
    }

    @Override
    public byte[] getEncoded()
    {
        try
        {
            // Rebuilds the structure the constructor read, with the SPHINCS-256 identifier and the
            // stored tree digest.
            SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(new AlgorithmIdentifier(PQCObjectIdentifiers.sphincs256, new SPHINCS256KeyParams(new AlgorithmIdentifier(treeDigest))), publicKey.getKeyData());

            return info.getEncoded();
        }
        catch (IOException e)
        {
            // An encoding failure yields null rather than an exception.
            return null;
        }
    }

    @Override
    public String getFormat()
    {
        return "X.509";
    }

    @Override
    public int hashCode()
    {
        return treeDigest.hashCode() + 37 * Arrays.hashCode(publicKey.getKeyData());
    }

}

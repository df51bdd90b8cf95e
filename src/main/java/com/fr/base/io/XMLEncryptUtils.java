package com.fr.base.io;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the templates (.cpt, .frm) with the key the server keeps in its configuration. An encrypted template
 * is the head ECP1, a random 16-byte IV and the template encrypted by AES/CBC/PKCS5Padding under the first 16 bytes of
 * the SHA-256 of the key.
 */
public class XMLEncryptUtils {

    private static final byte[] HEAD = "ECP1".getBytes(StandardCharsets.US_ASCII);
    private static final int IV_LENGTH = 16;

    private XMLEncryptUtils() {
    }

    public static String getKEY() {
        return ConfigManager.getInstance().getEcpKey();
    }

    /**
     * Keeps the key in config.xml; an empty key encrypts no more.
     */
    public static void setKEY(String key) {
        String oldKey = ConfigManager.getInstance().getEcpKey();
        ConfigManager.getInstance().setEcpKey(key);
        try {
            FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            ConfigManager.getInstance().setEcpKey(oldKey);
            throw new IllegalStateException("The key could not be written to the configuration", e);
        }
    }

    public static String getReportletFolder() {
        return StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets"});
    }

    /**
     * Encrypts the templates of the folder and its subfolders that are not encrypted yet with the key.
     */
    public static void encodeAllFile(String folder) {
        dealAllFile(new File(folder), true);
    }

    /**
     * Decrypts the encrypted templates of the folder and its subfolders with the key.
     */
    public static void decodeAllFile(String folder) {
        dealAllFile(new File(folder), false);
    }

    private static void dealAllFile(File file, boolean encode) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                dealAllFile(children[i], encode);
            }
            return;
        }
        String name = file.getName().toLowerCase();
        if (!name.endsWith(".cpt") && !name.endsWith(".frm")) {
            return;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (isEncrypted(bytes) != encode) {
                Files.write(file.toPath(), encode ? encode(bytes) : decode(bytes));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(file.getPath() + ": " + e.getMessage(), e);
        }
    }

    /**
     * @return the template of the stream, decrypted with the key when it is encrypted
     */
    public static InputStream decodeInputStream(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        byte[] bytes = out.toByteArray();
        return new ByteArrayInputStream(isEncrypted(bytes) ? decode(bytes) : bytes);
    }

    private static boolean isEncrypted(byte[] bytes) {
        return bytes.length >= HEAD.length + IV_LENGTH && Arrays.equals(HEAD, Arrays.copyOf(bytes, HEAD.length));
    }

    private static byte[] encode(byte[] plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(HEAD);
        out.write(iv);
        out.write(encrypted);
        return out.toByteArray();
    }

    private static byte[] decode(byte[] bytes) throws Exception {
        byte[] iv = Arrays.copyOfRange(bytes, HEAD.length, HEAD.length + IV_LENGTH);
        return cipher(Cipher.DECRYPT_MODE, iv).doFinal(bytes, HEAD.length + IV_LENGTH, bytes.length - HEAD.length - IV_LENGTH);
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        String key = getKEY();
        if (StringUtils.isEmpty(key)) {
            throw new IllegalStateException("The template is encrypted and the server has no key");
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

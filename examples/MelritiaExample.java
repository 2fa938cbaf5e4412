import com.melritia.sdk.internal.RuntimeContext;
import com.melritia.sdk.java.Melritia;
import com.melritia.utils.TcpConnectionData;

/**
 * A short tour of the SDK. Run it from the repository root with the jar on the class path (see
 * README.md); the native bridge here is the stand-in of stubs/, so every runtime is played by
 * this JVM.
 */
public class MelritiaExample {

    public static void main(String[] args) {
        RuntimeContext jvm = Melritia.inMemory().jvm();
        System.out.println("jvm: Math.abs(-50) = "
                + jvm.getType("java.lang.Math").invokeStaticMethod("abs", -50).execute().getValue());

        RuntimeContext clr = Melritia.inMemory().clr();
        System.out.println("clr, through the native bridge: Math.abs(-7) = "
                + clr.getType("java.lang.Math").invokeStaticMethod("abs", -7).execute().getValue());

        RuntimeContext tcp = Melritia.tcp(new TcpConnectionData("127.0.0.1", 8080)).python();
        System.out.println("python over tcp 127.0.0.1:8080: Math.PI = "
                + tcp.getType("java.lang.Math").getStaticField("PI").execute().getValue());

        System.out.println("activation: " + Melritia.activate("user@example.com", "licence-key"));
    }
}

/*
 * Defines the OrderUtil Python class on Jython. Its generateUniqueId method builds a random,
 * time-ordered integer and returns it encoded by hexahexacontadecimal_encode_int. The module body
 * f$0 first imports a PyOrderUtil base from the host interface package, or builds an empty one if
 * that import fails. It then imports the helpers and creates OrderUtil over that base. Each Python
 * body is a PyCode built in the constructor with an index, and the runtime runs it through
 * call_function, which maps that index back to the matching Java method. Running the module as
 * __main__ prints one freshly generated identifier.
 */
import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.Filename;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyException;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(36)
@MTime(1483431420000L)
@Filename("/workspace/app/src_python/OrderUtil.py")
public class OrderUtil$py extends PyFunctionTable implements PyRunnable {
    /**
     * Latest instance built; the constructor passes it to every Py.newCode, so all the static code
     * objects call back into whichever instance was created last.
     */
    static OrderUtil$py self;
    static PyCode f$0;
    static PyCode PyOrderUtil$1;
    static PyCode OrderUtil$2;
    static PyCode generateUniqueId$3;
    static PyCode hexahexacontadecimal$4;

    /**
     * Order matters: OrderUtil is created from whatever PyOrderUtil holds after the try.
     * generateUniqueId looks up time, randrange and hexahexacontadecimal_encode_int as module
     * globals when it runs, so all of them must be bound here first.
     */
    public PyObject f$0(PyFrame frame, ThreadState state) {
        try {
            frame.setline(2);
            String[] names = new String[]{"PyOrderUtil"};
            PyObject[] imported = imp.importFrom("com.selsavio.jyinterface", names, frame, -1);
            frame.setlocal("PyOrderUtil", imported[0]);
        } catch (Throwable thrown) {
            PyException exception = Py.setException(thrown, frame);
            // Only ImportError leads to the fallback base; any other exception from the import is
            // re-raised and ends the module body.
            if (!exception.match(frame.getname("ImportError"))) {
                throw exception;
            }
            // Without the host interface, fall back to a plain base class
            frame.setline(4);
            PyObject[] bases = new PyObject[]{frame.getname("object")};
            frame.setlocal("PyOrderUtil", Py.makeClass("PyOrderUtil", bases, PyOrderUtil$1));
            Arrays.fill(bases, (Object)null);
        }

        frame.setline(7);
        String[] names = new String[]{"IOException"};
        PyObject[] imported = imp.importFrom("java.io", names, frame, -1);
        frame.setlocal("IOException", imported[0]);
        frame.setline(9);
        frame.setlocal("sys", imp.importOne("sys", frame, -1));
        frame.setline(10);
        frame.setlocal("shutil", imp.importOne("shutil", frame, -1));
        frame.setline(11);
        frame.setlocal("time", imp.importOne("time", frame, -1));
        frame.setline(12);
        names = new String[]{"randrange"};
        imported = imp.importFrom("random", names, frame, -1);
        frame.setlocal("randrange", imported[0]);
        frame.setline(13);
        names = new String[]{"hexahexacontadecimal_encode_int"};
        imported = imp.importFrom("hexahexacontadecimal", names, frame, -1);
        frame.setlocal("hexahexacontadecimal_encode_int", imported[0]);
        frame.setline(21);
        PyObject[] bases = new PyObject[]{frame.getname("PyOrderUtil")};
        frame.setlocal("OrderUtil", Py.makeClass("OrderUtil", bases, OrderUtil$2));
        Arrays.fill(bases, (Object)null);
        frame.setline(30);
        // __name__ equals "__main__" only when the module runs as a script, so importing it prints
        // nothing and creates no instance.
        PyObject isMain = frame.getname("__name__")._eq(PyString.fromInterned("__main__"));
        if (isMain.__nonzero__()) {
            frame.setline(31);
            PyObject util = frame.getname("OrderUtil").__call__(state);
            frame.setlocal("u", util);
            frame.setline(32);
            Py.println(frame.getname("u").__getattr__("generateUniqueId").__call__(state));
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body of the fallback base: it records __module__ and returns its namespace unchanged,
     * so the resulting class adds nothing beyond object.
     */
    public PyObject PyOrderUtil$1(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(5);
        return frame.getf_locals();
    }

    /**
     * Class body of OrderUtil: binds two methods, each a PyFunction over the module globals with
     * no defaults and no docstring. It returns the namespace that Py.makeClass turns into the
     * class.
     */
    public PyObject OrderUtil$2(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(22);
        PyObject[] defaults = Py.EmptyObjects;
        PyFunction function = new PyFunction(frame.f_globals, defaults, generateUniqueId$3, (PyObject) null);
        frame.setlocal("generateUniqueId", function);
        frame.setline(26);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, hexahexacontadecimal$4, (PyObject) null);
        frame.setlocal("hexahexacontadecimal", function);
        return frame.getf_locals();
    }

    public PyObject generateUniqueId$3(PyFrame frame, ThreadState state) {
        // Worked example: at 1.5 seconds past the epoch, int(1.5*1000) is 1500, and shifting left
        // 76 bits gives 1500*2^76. randrange(2**76) yields 0 to 2^76-1, which fits entirely below
        // bit 76, so the OR never alters the timestamp part and later milliseconds give larger
        // integers.
        frame.setline(23);
        // Millisecond timestamp in the high bits, 76 random bits below
        PyObject uniqueInt = frame.getglobal("int").__call__(state, frame.getglobal("time").__getattr__("time").__call__(state)._mul(Py.newInteger(1000)))._lshift(Py.newInteger(76))._or(frame.getglobal("randrange").__call__(state, ((PyObject) Py.newInteger(2))._pow(Py.newInteger(76))));
        frame.setlocal(1, uniqueInt);
        frame.setline(24);
        // rjust pads the encoded text on the left with "0" up to 24 characters; an encoding
        // already 24 or more characters long is returned as is, never truncated.
        PyObject result = frame.getglobal("hexahexacontadecimal_encode_int").__call__(state, frame.getlocal(1)).__getattr__("rjust").__call__(state, Py.newInteger(24), PyString.fromInterned("0"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Encodes the caller's value (slot 1, after self) with the same helper as generateUniqueId but
     * without the 24-character padding, so small values give short strings.
     */
    public PyObject hexahexacontadecimal$4(PyFrame frame, ThreadState state) {
        frame.setline(27);
        PyObject result = frame.getglobal("hexahexacontadecimal_encode_int").__call__(state, frame.getlocal(1));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Creates one PyCode per Python body. The argument count and name array fix local slots (in
     * generateUniqueId, self is slot 0 and uniqueint slot 1), and the index after self is what
     * call_function switches on.
     */
    public OrderUtil$py(String filename) {
        self = this;
        String[] varNames = new String[0];
        f$0 = Py.newCode(0, varNames, filename, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
        varNames = new String[0];
        PyOrderUtil$1 = Py.newCode(0, varNames, filename, "PyOrderUtil", 4, false, false, self, 1, (String[])null, (String[])null, 0, 4096);
        varNames = new String[0];
        OrderUtil$2 = Py.newCode(0, varNames, filename, "OrderUtil", 21, false, false, self, 2, (String[])null, (String[])null, 0, 4096);
        String[] uniqueIdNames = new String[]{"self", "uniqueint"};
        generateUniqueId$3 = Py.newCode(1, uniqueIdNames, filename, "generateUniqueId", 22, false, false, self, 3, (String[])null, (String[])null, 0, 4097);
        String[] encodeNames = new String[]{"self", "value"};
        hexahexacontadecimal$4 = Py.newCode(2, encodeNames, filename, "hexahexacontadecimal", 26, false, false, self, 4, (String[])null, (String[])null, 0, 4097);
    }

    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        // Builds an instance with its class name as the filename and hands its module code, with
        // the command-line arguments, to Py.runMain.
        Py.runMain(CodeLoader.createSimpleBootstrap((new OrderUtil$py("OrderUtil$py")).getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        // Lets the runtime create this class reflectively through its String filename constructor.
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(OrderUtil$py.class);
    }

    /**
     * Index is the one given to Py.newCode in the constructor, 0 for the module body through 4 for
     * hexahexacontadecimal; any other index returns null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState state) {
        PyObject result;
        switch (index) {
            case 0:
                return this.f$0(frame, state);
            case 1:
                return this.PyOrderUtil$1(frame, state);
            case 2:
                return this.OrderUtil$2(frame, state);
            case 3:
                result = this.generateUniqueId$3(frame, state);
                return result;
            case 4:
                result = this.hexahexacontadecimal$4(frame, state);
                return result;
            default:
                return null;
        }
    }
}

/*
 * Defines the Util Python class on Jython with four helpers: a Java version check, a
 * directory-tree copy, a folder-size sum and a free-space query. The last three turn Python
 * Exception failures into java.io.IOException. The module body imports a PyUtil base from the host
 * interface package, or builds an empty one if that import raises ImportError. It then imports
 * IOException, sys and shutil as globals and creates Util over the chosen base. Each body is a
 * PyCode made in the constructor with an index that call_function maps back to the Java method.
 * Run as __main__, it prints the size of the files under /tmp and the free space there.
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
import org.python.core.PyTuple;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(36)
@MTime(1483431420000L)
@Filename("/workspace/app/src_python/Util.py")
public class Util$py extends PyFunctionTable implements PyRunnable {
    /**
     * Latest instance built; the constructor passes it to every Py.newCode, so the static code
     * objects call back into whichever instance was created last.
     */
    static Util$py self;
    static PyCode f$0;
    static PyCode PyUtil$1;
    static PyCode Util$2;
    static PyCode isJavaVersion$3;
    static PyCode copyTree$4;
    static PyCode getFolderSize$5;
    static PyCode getFreeSize$6;

    /**
     * copyTree, getFolderSize and getFreeSize look up IOException and shutil as module globals
     * when called, so these imports must finish before any method runs. os and statvfs are
     * imported inside the methods instead.
     */
    public PyObject f$0(PyFrame frame, ThreadState state) {
        try {
            frame.setline(2);
            String[] names = new String[]{"PyUtil"};
            PyObject[] imported = imp.importFrom("com.selsavio.jyinterface", names, frame, -1);
            frame.setlocal("PyUtil", imported[0]);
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
            frame.setlocal("PyUtil", Py.makeClass("PyUtil", bases, PyUtil$1));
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
        frame.setline(18);
        PyObject[] bases = new PyObject[]{frame.getname("PyUtil")};
        frame.setlocal("Util", Py.makeClass("Util", bases, Util$2));
        Arrays.fill(bases, (Object)null);
        frame.setline(79);
        // __name__ equals "__main__" only when the module runs as a script, so importing it prints
        // nothing.
        PyObject isMain = frame.getname("__name__")._eq(PyString.fromInterned("__main__"));
        if (isMain.__nonzero__()) {
            frame.setline(80);
            PyObject util = frame.getname("Util").__call__(state);
            frame.setlocal("u", util);
            frame.setline(81);
            Py.println(frame.getname("u").__getattr__("getFolderSize").__call__(state, PyString.fromInterned("/tmp")));
            frame.setline(82);
            // If os.statvfs fails for /tmp, getFreeSize raises IOException, so the script stops
            // after printing only the folder size.
            Py.println(frame.getname("u").__getattr__("getFreeSize").__call__(state, PyString.fromInterned("/tmp")));
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body of the fallback base: it records __module__ and returns its namespace, so the
     * class adds nothing beyond object.
     */
    public PyObject PyUtil$1(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(5);
        return frame.getf_locals();
    }

    /**
     * Binds the four methods into the class namespace; only isJavaVersion is given a docstring,
     * passed as the PyFunction's doc argument.
     */
    public PyObject Util$2(PyFrame frame, ThreadState state) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setline(19);
        PyObject[] defaults = Py.EmptyObjects;
        PyFunction function = new PyFunction(frame.f_globals, defaults, isJavaVersion$3, PyString.fromInterned("\n    Check that the given version string represents a Java\n    version at or above minMajor.minMinor.minTiny_minRelease. \n    If unsure, respond True.\n    "));
        frame.setlocal("isJavaVersion", function);
        frame.setline(44);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, copyTree$4, (PyObject) null);
        frame.setlocal("copyTree", function);
        frame.setline(51);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getFolderSize$5, (PyObject) null);
        frame.setlocal("getFolderSize", function);
        frame.setline(69);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getFreeSize$6, (PyObject) null);
        frame.setlocal("getFreeSize", function);
        return frame.getf_locals();
    }

    public PyObject isJavaVersion$3(PyFrame frame, ThreadState state) {
        frame.setline(24);
        // The docstring expression is evaluated and discarded here; it does not affect the result.
        PyString.fromInterned("\n    Check that the given version string represents a Java\n    version at or above minMajor.minMinor.minTiny_minRelease. \n    If unsure, respond True.\n    ");
        frame.setline(26);
        // mins packs the four minimums from slots 2 to 5 into a tuple, so the loop below can index
        // it in step with actuals.
        PyObject value = new PyTuple(new PyObject[]{frame.getlocal(2), frame.getlocal(3), frame.getlocal(4), frame.getlocal(5)});
        frame.setlocal(6, value);

        try {
            // Parsing example: "1.8.0_121" splits on "." into ["1","8","0_121"]. The third piece
            // splits on "_" into ["0","121"], giving actuals (1, 8, 0, 121). Every piece used must
            // be an integer string.
            frame.setline(29);
            value = frame.getlocal(1).__getattr__("split").__call__(state, PyString.fromInterned("."));
            frame.setlocal(7, value);
            frame.setline(30);
            value = frame.getlocal(7).__getitem__(Py.newInteger(2)).__getattr__("split").__call__(state, PyString.fromInterned("_"));
            frame.setlocal(8, value);
            frame.setline(31);
            value = new PyTuple(new PyObject[]{frame.getglobal("int").__call__(state, frame.getlocal(7).__getitem__(Py.newInteger(0))), frame.getglobal("int").__call__(state, frame.getlocal(7).__getitem__(Py.newInteger(1))), frame.getglobal("int").__call__(state, frame.getlocal(8).__getitem__(Py.newInteger(0))), frame.getglobal("int").__call__(state, frame.getlocal(8).__getitem__(Py.newInteger(1)))});
            frame.setlocal(9, value);
        } catch (Throwable thrown) {
            // Unparseable version string: assume it is recent enough
            Py.setException(thrown, frame);
            // Any failure lands here. "11" has no third piece and "9.0.1" has no "_" part, so both
            // raise IndexError above and return True, as does a non-numeric piece raising
            // ValueError.
            frame.setline(33);
            PyObject result = frame.getglobal("True");
            frame.f_lasti = -1;
            return result;
        }

        frame.setline(37);
        // Compares the two tuples position by position, from major to release, and decides at the
        // first position that differs. If all four are equal the loop ends and returns True, so
        // the minimum itself passes.
        PyObject iterator = frame.getglobal("range").__call__(state, Py.newInteger(0), Py.newInteger(4)).__iter__();

        while(true) {
            frame.setline(37);
            PyObject index = iterator.__iternext__();
            if (index == null) {
                frame.setline(42);
                PyObject result = frame.getglobal("True");
                frame.f_lasti = -1;
                return result;
            }

            frame.setlocal(10, index);
            frame.setline(38);
            // Worked example: actuals (1, 8, 0, 121) against mins (1, 7, 0, 0) are equal at i=0,
            // then 8 > 7 at i=1 returns True. Against mins (1, 8, 0, 131), the loop reaches i=3,
            // where 121 < 131 returns False.
            PyObject actual = frame.getlocal(9).__getitem__(frame.getlocal(10));
            PyObject comparison = actual._gt(frame.getlocal(6).__getitem__(frame.getlocal(10)));
            if (comparison.__nonzero__()) {
                frame.setline(39);
                PyObject result = frame.getglobal("True");
                frame.f_lasti = -1;
                return result;
            }

            frame.setline(40);
            actual = frame.getlocal(9).__getitem__(frame.getlocal(10));
            comparison = actual._lt(frame.getlocal(6).__getitem__(frame.getlocal(10)));
            if (comparison.__nonzero__()) {
                frame.setline(41);
                PyObject result = frame.getglobal("False");
                frame.f_lasti = -1;
                return result;
            }
        }
    }

    public PyObject copyTree$4(PyFrame frame, ThreadState state) {
        try {
            frame.setline(46);
            // Copies the whole directory tree from src (slot 1) to dst (slot 2); on success the
            // method returns None.
            frame.getglobal("shutil").__getattr__("copytree").__call__(state, frame.getlocal(1), frame.getlocal(2));
        } catch (Throwable thrown) {
            PyException exception = Py.setException(thrown, frame);
            // Exception subclasses are wrapped in java.io.IOException carrying str(e) as the
            // message, so callers see one exception type. Throwables outside Exception are
            // re-raised unchanged.
            if (exception.match(frame.getglobal("Exception"))) {
                frame.setlocal(3, exception.value);
                frame.setline(48);
                PyObject ioException = frame.getglobal("IOException").__call__(state, frame.getglobal("str").__call__(state, frame.getlocal(3)));
                frame.setlocal(4, ioException);
                frame.setline(49);
                throw Py.makeException(frame.getlocal(4));
            } else {
                throw exception;
            }
        }

        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Walks folder with os.walk and adds os.path.getsize of each file. The total starts at 0, so a
     * folder for which the walk yields no files returns 0.
     */
    public PyObject getFolderSize$5(PyFrame frame, ThreadState state) {
        frame.setline(52);
        PyObject value = imp.importOne("os", frame, -1);
        frame.setlocal(2, value);
        frame.setline(54);
        value = Py.newInteger(0);
        frame.setlocal(3, value);

        try {
            frame.setline(56);
            PyObject walkIterator = frame.getlocal(2).__getattr__("walk").__call__(state, frame.getlocal(1)).__iter__();

            while(true) {
                frame.setline(56);
                PyObject entry = walkIterator.__iternext__();
                if (entry == null) {
                    break;
                }

                // Each os.walk entry unpacks into path, dirs and files. files holds bare names, so
                // each is joined to path before being measured.
                PyObject[] parts = Py.unpackSequence(entry, 3);
                frame.setlocal(4, parts[0]);
                frame.setlocal(5, parts[1]);
                frame.setlocal(6, parts[2]);
                frame.setline(57);
                PyObject fileIterator = frame.getlocal(6).__iter__();

                while(true) {
                    frame.setline(57);
                    PyObject file = fileIterator.__iternext__();
                    if (file == null) {
                        break;
                    }

                    frame.setlocal(7, file);
                    frame.setline(58);
                    PyObject filename = frame.getlocal(2).__getattr__("path").__getattr__("join").__call__(state, frame.getlocal(4), frame.getlocal(7));
                    frame.setlocal(8, filename);

                    try {
                        frame.setline(60);
                        PyObject size = frame.getlocal(3);
                        // Adds this file's size to the running total in slot 3; for example, files
                        // of 100 and 250 bytes give 350.
                        size = size._iadd(frame.getlocal(2).__getattr__("path").__getattr__("getsize").__call__(state, frame.getlocal(8)));
                        frame.setlocal(3, size);
                    } catch (Throwable ignored) {
                        // Files that cannot be read are skipped
                        Py.setException(ignored, frame);
                        frame.setline(62);
                    }
                }
            }
        } catch (Throwable thrown) {
            PyException exception = Py.setException(thrown, frame);
            // Failures outside the per-file guard, such as one raised while advancing the walk,
            // become IOException with the original message. Non-Exception throwables pass through
            // unchanged.
            if (!exception.match(frame.getglobal("Exception"))) {
                throw exception;
            }

            frame.setlocal(9, exception.value);
            frame.setline(64);
            PyObject ioException = frame.getglobal("IOException").__call__(state, frame.getglobal("str").__call__(state, frame.getlocal(9)));
            frame.setlocal(10, ioException);
            frame.setline(65);
            throw Py.makeException(frame.getlocal(10));
        }

        frame.setline(67);
        PyObject result = frame.getlocal(3);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Imports os and the statvfs module locally; statvfs supplies the F_BSIZE and F_BAVAIL index
     * constants used to read the tuple returned by os.statvfs.
     */
    public PyObject getFreeSize$6(PyFrame frame, ThreadState state) {
        frame.setline(70);
        PyObject value = imp.importOne("os", frame, -1);
        frame.setlocal(2, value);
        value = imp.importOne("statvfs", frame, -1);
        frame.setlocal(3, value);

        try {
            frame.setline(73);
            value = frame.getlocal(2).__getattr__("statvfs").__call__(state, frame.getlocal(1));
            frame.setlocal(4, value);
        } catch (Throwable thrown) {
            PyException exception = Py.setException(thrown, frame);
            // A failing os.statvfs call, for example on a missing path, surfaces as IOException
            // with str(e) as its message.
            if (exception.match(frame.getglobal("Exception"))) {
                frame.setlocal(5, exception.value);
                frame.setline(75);
                PyObject ioException = frame.getglobal("IOException").__call__(state, frame.getglobal("str").__call__(state, frame.getlocal(5)));
                frame.setlocal(6, ioException);
                frame.setline(76);
                throw Py.makeException(frame.getlocal(6));
            } else {
                throw exception;
            }
        }

        // Example: a block size of 4096 and 1000 available blocks give 4096 * 1000 = 4,096,000
        // bytes.
        frame.setline(77);
        // Free bytes available to unprivileged users: block size times available blocks
        value = frame.getlocal(4).__getitem__(frame.getlocal(3).__getattr__("F_BSIZE"))._mul(frame.getlocal(4).__getitem__(frame.getlocal(3).__getattr__("F_BAVAIL")));
        frame.f_lasti = -1;
        return value;
    }

    /**
     * Registers seven PyCode objects with indexes 0 to 6. Argument counts include self, so
     * isJavaVersion takes 6 (self, versionString and four minimums). The remaining names in each
     * array are that body's other locals, in slot order.
     */
    public Util$py(String filename) {
        self = this;
        String[] varNames = new String[0];
        f$0 = Py.newCode(0, varNames, filename, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
        varNames = new String[0];
        PyUtil$1 = Py.newCode(0, varNames, filename, "PyUtil", 4, false, false, self, 1, (String[])null, (String[])null, 0, 4096);
        varNames = new String[0];
        Util$2 = Py.newCode(0, varNames, filename, "Util", 18, false, false, self, 2, (String[])null, (String[])null, 0, 4096);
        String[] versionNames = new String[]{"self", "versionString", "minMajor", "minMinor", "minTiny", "minRelease", "mins", "versionParts", "rest", "actuals", "i"};
        isJavaVersion$3 = Py.newCode(6, versionNames, filename, "isJavaVersion", 19, false, false, self, 3, (String[])null, (String[])null, 0, 4097);
        String[] copyNames = new String[]{"self", "src", "dst", "e", "io"};
        copyTree$4 = Py.newCode(3, copyNames, filename, "copyTree", 44, false, false, self, 4, (String[])null, (String[])null, 0, 4097);
        String[] folderNames = new String[]{"self", "folder", "os", "size", "path", "dirs", "files", "file", "filename", "e", "io"};
        getFolderSize$5 = Py.newCode(2, folderNames, filename, "getFolderSize", 51, false, false, self, 5, (String[])null, (String[])null, 0, 4097);
        String[] freeNames = new String[]{"self", "path", "os", "statvfs", "f", "e", "io"};
        getFreeSize$6 = Py.newCode(2, freeNames, filename, "getFreeSize", 69, false, false, self, 6, (String[])null, (String[])null, 0, 4097);
    }

    public PyCode getMain() {
        return f$0;
    }

    public static void main(String[] args) throws Exception {
        // Builds an instance with its class name as the filename and hands its module code, with
        // the command-line arguments, to Py.runMain.
        Py.runMain(CodeLoader.createSimpleBootstrap((new Util$py("Util$py")).getMain()), args);
    }

    public static CodeBootstrap getCodeBootstrap() {
        // Lets the runtime create this class reflectively through its String filename constructor.
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(Util$py.class);
    }

    /**
     * Maps each index from the constructor to its body, 0 for the module through 6 for
     * getFreeSize; any other index returns null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState state) {
        PyObject result;
        switch (index) {
            case 0:
                return this.f$0(frame, state);
            case 1:
                return this.PyUtil$1(frame, state);
            case 2:
                return this.Util$2(frame, state);
            case 3:
                return this.isJavaVersion$3(frame, state);
            case 4:
                return this.copyTree$4(frame, state);
            case 5:
                result = this.getFolderSize$5(frame, state);
                return result;
            case 6:
                result = this.getFreeSize$6(frame, state);
                return result;
            default:
                return null;
        }
    }
}
